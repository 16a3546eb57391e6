package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import me.jalnerel.screenmirror.service.ScreenMirrorService;
import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.OnboardingActivity;
import me.jalnerel.screenmirror.view.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import stubs.ControllerStandIn;
import stubs.ScreenCaptureStandIn;

/** J16: onboarding's screen-capture check, from the intro list's Next to the closing dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class OnboardingCheckTest {
    private ControllerStandIn squares;

    @Before
    public void controller() throws Exception {
        squares = ControllersTest.standIn("127.0.0.1", "nl29-squares.json", null, true, true);
    }

    @After
    public void stop() {
        squares.stop();
    }

    @Test
    public void checkMirrorsPlaysTheVideoRestoresAndOffersFeedbackOrMain() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The application keeps its own list of live activities, and onboarding must have joined
        // it when it was created.
        assertTrue(((CatchExceptApplication) RuntimeEnvironment.getApplication()).getList().contains(onboarding));
        RecyclerView intro = onboarding.findViewById(R.id.onboarding_fragment_list);
        // Lets the intro list lay out its rows; until that happens,
        // findViewHolderForAdapterPosition(0) would return null.
        TvRun.idle(100);
        intro.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fragment_onboarding_item).performClick();
        ControllersTest.row(onboarding, squares);
        onboarding.findViewById(R.id.onboarding_connect_device_fragment_next).performClick();
        TvRun.idle(1000);

        Intent consent = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        ScreenCaptureStandIn grant = new ScreenCaptureStandIn();
        shadowOf(onboarding).receiveResult(consent, Activity.RESULT_OK, grant.resultData());
        // The service is built by hand from its started intent, so the test owns its lifecycle and
        // must destroy it later.
        ServiceController<ScreenMirrorService> service = TvRun.startedService(ScreenMirrorService.class);
        assertTrue(grant.isStarted() && squares.isStreaming());

        // Gives the check time to reach its video step before the player is inspected.
        TvRun.idle(3000);
        VideoView video = onboarding.findViewById(R.id.onboarding_api_check_fragment_video);
        ShadowVideoView player = shadowOf(video);
        assertEquals("android.resource://" + onboarding.getPackageName() + "/" + R.raw.video, player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null); // the video's end
        // The video's end must make the app stop the service; Robolectric only records the stop,
        // which is why the service is destroyed explicitly below.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenMirrorService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        TvRun.waitFor("the effect back", () -> "Forest".equals(squares.getSelectedEffect()), 10000);
        assertFalse(squares.isStreaming());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's OK button offers a problem report; Cancel must lead to the main screen
        // instead. The flag is read with a default of true, so only a stored false passes.
        assertEquals(onboarding.getString(R.string.error_report), ((Button) dialog.findViewById(R.id.widget_dialog_ok_button)).getText());
        dialog.findViewById(R.id.widget_dialog_cancel_button).performClick();
        TvRun.next(onboarding, MainActivity.class);
        assertEquals(false, SPUtils.get(onboarding, SplashActivity.IS_FIRST_RUN, true));
    }
}
