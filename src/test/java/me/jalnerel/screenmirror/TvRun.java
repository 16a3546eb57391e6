package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app as a TV would in the tests: the main looper goes on while the app's own threads
 * (network, timers, mDNS) do their work, started activities are followed, and keys come from the
 * remote.
 */
public final class TvRun {
    private TvRun() {
    }

    /** Lets the main looper run for the given time, the clock moving with it. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as Android would, the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Creates, as Android would, the service that the app started last and hands it the start command. */
    public static <T extends Service> ServiceController<T> startedService(Class<T> expected) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(expected.getSimpleName() + " to be started", () -> app.peekNextStartedService() != null, 10000);
        Intent intent = app.getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(expected, intent).create().startCommand(0, 1);
    }

    /** A press and release of a remote key on the activity's window. */
    public static void press(Activity activity, int keyCode) {
        press(activity.getWindow(), keyCode);
    }

    /**
     * A press and release of a remote key, given to the window as a TV gives it: the window is
     * out of touch mode with its default view focused, as after its first layout on a TV; the
     * window's activity or dialog gets the key first, and a D-pad key that nothing takes moves the
     * focus.
     */
    public static void press(Window window, int keyCode) {
        View root = window.getDecorView();
        if (root.isInTouchMode() || root.findFocus() == null) {
            View focused = root.findFocus();
            (focused != null ? focused : root).requestFocusFromTouch();
            handOnFromList(root);
        }
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD);
            if (!window.getCallback().dispatchKeyEvent(event) && action == KeyEvent.ACTION_DOWN) {
                moveFocus(root, keyCode);
            }
            idle(10);
        }
    }

    private static void moveFocus(View root, int keyCode) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        View next = root.findFocus().focusSearch(direction);
        if (next != null) next.requestFocus(direction);
        handOnFromList(root);
    }

    /** A list that holds the focus itself hands it on to its rows once they are laid out. */
    private static void handOnFromList(View root) {
        View now = root.findFocus();
        if (now instanceof ViewGroup && ((ViewGroup) now).getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            now.requestFocus(View.FOCUS_DOWN);
        }
    }

    /** The texts shown in every window (activities, dialogs, toasts), one a line. */
    public static String shownTexts() {
        StringBuilder out = new StringBuilder();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) collectTexts(root, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Installs another (non-system) app on the TV, with a launcher activity named packageName.Main. */
    public static void installApp(String packageName, String label) throws PackageManager.NameNotFoundException {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).installPackage(app);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packages).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(main, launcher);
    }
}
