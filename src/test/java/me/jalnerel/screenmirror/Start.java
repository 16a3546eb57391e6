package me.jalnerel.screenmirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric as a TV would, from the activity that the manifest
 * names as launcher, following each activity it starts. After the start and after each remote key
 * of -Dkeys (for example -Dkeys=DPAD_DOWN,DPAD_CENTER) it prints the visible texts and saves a PNG
 * of the window under target/. -DfirstRun=false skips onboarding. Run it with the README's start
 * command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity top;
    private int shot;

    @Test
    public void start() throws Exception {
        // -DfirstRun=false starts as after the first run: the splash leads to the main screen.
        if (System.getProperty("firstRun") != null) {
            SPUtils.put(RuntimeEnvironment.getApplication(), SplashActivity.IS_FIRST_RUN, Boolean.getBoolean("firstRun"));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launch(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        show("start");
        String keys = System.getProperty("keys", "");
        for (String key : keys.split(",")) {
            if (key.isEmpty()) continue;
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
            Dialog dialog = ShadowDialog.getLatestDialog();
            TvRun.press(dialog != null && dialog.isShowing() ? dialog.getWindow() : top.getWindow(), code);
            settle();
            show(key.trim());
        }
    }

    /** Starts the activity of the intent, then lets the app run until it stops starting others. */
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        top = Robolectric.buildActivity(type, intent).setup().get();
        settle();
    }

    private void settle() throws Exception {
        // The app's own threads (network, timers, mDNS) run in real time beside the looper.
        for (int i = 0; i < 30; i++) {
            TvRun.idle(100);
            Thread.sleep(100);
        }
        for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                launch(next);
                break;
            }
            // Another app's screen (system settings, package installer, a launched app): named only.
            System.out.println("-> started " + next.getAction() + " " + next.getDataString() + " " + next.getType()
                    + (next.getComponent() == null ? "" : " " + next.getComponent().flattenToShortString()));
        }
    }

    private void show(String step) throws Exception {
        System.out.println("== " + step + ": " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        View focus = root.findFocus();
        if (focus != null) System.out.println("  focus: " + (focus.getId() == View.NO_ID
                ? focus.getClass().getSimpleName() : focus.getResources().getResourceEntryName(focus.getId())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + (shot++) + "-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean focused = false;
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                focused |= v.isFocused();
            }
            System.out.println((focused ? "> " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
