/*
 * Checks where the splash screen leads: to onboarding when the first-run flag is unset, and to the
 * main screen once the flag is stored as false. Both tests share a helper that builds the splash,
 * advances the main looper two seconds for its animation, and reads the next activity it started.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.OnboardingActivity;
import me.jalnerel.screenmirror.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the splash animation ends in onboarding on a first run, in the main screen after. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent nextAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time must cover the splash animation, after which the splash must
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunLeadsToOnboarding() {
        // Nothing is stored beforehand, and the test expects that to count as a first run.
        assertEquals(OnboardingActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void laterRunLeadsToMainScreen() {
        // Stored before the splash is built, so the splash reads false.
        SPUtils.put(RuntimeEnvironment.getApplication(), SplashActivity.IS_FIRST_RUN, false);
        assertEquals(MainActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }
}
