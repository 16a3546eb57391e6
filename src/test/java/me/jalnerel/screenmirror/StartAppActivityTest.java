/*
 * Tests the quick-start launcher activity under Robolectric on a landscape TV screen. Fake apps
 * are installed through TvRun, and the activity is started with a chosen amount of free memory.
 * The test then checks four things: the grid lists the installed apps, clicking one starts that
 * package's Main activity, the status text follows ScreenMirrorService's running LiveData, and low
 * memory shows a warning dialog.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.jalnerel.screenmirror.service.ScreenMirrorService;
import me.jalnerel.screenmirror.view.activity.StartAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J15: the quick-start launcher shown while mirroring. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StartAppActivityTest {

    /**
     * The test sets the running LiveData to true, and it is reached through a static accessor
     * rather than through the activity, so it is reset here after each test.
     */
    @After
    public void serviceStopped() {
        ScreenMirrorService.isServiceRunningLiveData().setValue(false);
    }

    /**
     * The memory info is put on the ActivityManager shadow before the activity is built, so the
     * activity sees that availMem when it starts. Idling 100 ms then lets work posted during
     * start-up run before the caller inspects the screen.
     */
    private static StartAppActivity startWithFreeMemory(long bytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = bytes;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        StartAppActivity start = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        TvRun.idle(100);
        return start;
    }

    @Test
    public void gridLaunchesChosenAppStatusFollowsServiceAndLowMemoryWarns() throws Exception {
        TvRun.installApp("org.example.player", "Player");
        TvRun.installApp("org.example.news", "News");
        // 1_000_000_000 bytes counts as enough memory, so no dialog may be shown. Compare
        // 100_000_000 below, which warns.
        StartAppActivity start = startWithFreeMemory(1_000_000_000L);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ViewGroup grid = start.findViewById(R.id.quick_start_activity_list);
        // Only the two installed apps appear. The test does not fix their order, so the loop finds
        // News by its label instead of by position.
        assertEquals(2, grid.getChildCount());
        View news = null;
        for (int i = 0; i < 2; i++) {
            View app = grid.getChildAt(i);
            String name = ((TextView) app.findViewById(R.id.activity_quick_start_item_text)).getText().toString();
            assertTrue(name, name.equals("Player") || name.equals("News"));
            if (name.equals("News")) news = app;
        }
        news.performClick();
        // TvRun.installApp registers the launcher component as packageName + ".Main", so the short
        // form of the started component is "org.example.news/.Main".
        Intent launched = shadowOf(start).getNextStartedActivity();
        assertEquals("org.example.news/.Main", launched.getComponent().flattenToShortString());

        TextView status = start.findViewById(R.id.quick_start_activity_mirroring_text);
        // setValue on the main thread notifies active observers at once, and setup() left the
        // activity resumed, so the text has changed by the next line.
        ScreenMirrorService.isServiceRunningLiveData().setValue(true);
        assertEquals("Stop mirroring and go back to editing", status.getText().toString());
        ScreenMirrorService.isServiceRunningLiveData().setValue(false);
        assertEquals("Back to layout editing", status.getText().toString());

        // A second activity is built with 100_000_000 bytes free. ShadowDialog's list is not
        // cleared in between, but the first activity showed none, so a shown dialog here comes
        // from the low-memory case.
        startWithFreeMemory(100_000_000L);
        assertTrue(TvRun.shownTexts(), TvRun.shownTexts().contains("Warning\n"
                + "This device is low on memory. Mirroring may be slow or stop unexpectedly.\n"));
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
    }
}
