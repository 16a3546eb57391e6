/*
 * Opens Settings from the main screen's setting button. It checks that the plate has slid up by
 * the root's height and that the expected rows show, then follows the feedback row to the feedback
 * screen.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import me.jalnerel.screenmirror.view.activity.FeedbackActivity;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: the main screen's setting button opens Settings; its plate slides up and leads to Feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingButtonOpensSettingsWithFeedbackVersionAndCheck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        SettingsActivity settings = TvRun.next(main, SettingsActivity.class);
        TvRun.idle(500);

        View root = settings.findViewById(R.id.settings_root_layout);
        View plate = settings.findViewById(R.id.settings_plate);
        assertTrue(root.getHeight() > 0);
        // After the half-second idle, the plate's translation must equal minus the root's height,
        // within half a pixel. The height check above keeps a zero-height layout from passing
        // without any movement.
        assertEquals(-root.getHeight(), plate.getTranslationY(), 0.5);
        // The texts are matched in on-screen order, one per line; if the check fails, the message
        // lists every shown text.
        assertTrue(TvRun.shownTexts(), TvRun.shownTexts().contains("Report a problem\nDark mode\n0.1.1(1)\nUpdate\n"));

        settings.findViewById(R.id.settings_feedback).performClick();
        TvRun.next(settings, FeedbackActivity.class);
    }
}
