/*
 * Checks the two rows of the onboarding intro list: the first opens the connect-device step in
 * place, and the second ends onboarding. Both tests go through one helper that focuses a row and
 * presses the remote's centre key, as a TV user would, instead of clicking.
 */
package me.jalnerel.screenmirror;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.OnboardingActivity;
import me.jalnerel.screenmirror.view.activity.SplashActivity;
import me.jalnerel.screenmirror.view.fragment.OnboardingConnectDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the onboarding intro list; Next leads to the connect step, Cancel to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFragmentTest {

    /** Picks a row of the list with the remote's centre key. */
    private OnboardingActivity choose(int row) {
        // Built fresh on each call, so each test starts from the intro list.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ((ViewGroup) onboarding.findViewById(R.id.onboarding_fragment_list)).getChildAt(row).requestFocusFromTouch();
        TvRun.press(onboarding, KEYCODE_DPAD_CENTER);
        TvRun.idle(1000);
        return onboarding;
    }

    @Test
    public void nextOpensTheConnectStep() {
        OnboardingActivity onboarding = choose(0);
        assertTrue(onboarding.getSupportFragmentManager().findFragmentById(R.id.fragment_onboarding_fragment)
                instanceof OnboardingConnectDeviceFragment);
    }

    @Test
    public void cancelClearsTheFirstRunAndOpensTheMainScreen() {
        OnboardingActivity onboarding = choose(1);
        // The default of true means this passes only if choosing the Cancel row actually stored
        // false.
        assertEquals(false, SPUtils.get(onboarding, SplashActivity.IS_FIRST_RUN, true));
        assertTrue(onboarding.isFinishing());
        TvRun.next(onboarding, MainActivity.class);
    }
}
