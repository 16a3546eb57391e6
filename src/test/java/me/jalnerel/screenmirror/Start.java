package me.jalnerel.screenmirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.ScreenCaptureStandIn;

/**
 * The start: runs the app under Robolectric as a TV would, from the activity that the manifest
 * names as launcher, following each activity and service it starts. After the start and after each
 * remote key of -Dkeys (for example -Dkeys=DPAD_DOWN,DPAD_CENTER) it prints the visible texts and
 * saves a PNG of the window, with the dialog that shows over it, under target/. -DfirstRun=false
 * skips onboarding. The system's screen-capture consent is accepted as the person on the TV would;
 * while mirroring, each capture sees the picture of -Dscreen=FILE.png, or else the saved screen.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = ScreenCaptureStandIn.LatestImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ScreenCaptureStandIn grant;
    private Activity top;
    private int shot, startId;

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
        // Services are created, given each start and destroyed when stopped, as Android does.
        for (Intent started; (started = app.getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            }
            services.get(name).withIntent(started).startCommand(0, ++startId);
        }
        for (Intent stopped; (stopped = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        ComponentName consent = ((MediaProjectionManager) top.getSystemService(Activity.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent();
        for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
            if (consent.equals(next.getComponent())) {
                // The system's screen-capture consent, accepted as the person on the TV would.
                System.out.println("-> screen capture accepted");
                grant = new ScreenCaptureStandIn();
                shadowOf(top).receiveResult(next, Activity.RESULT_OK, grant.resultData());
                settle();
                break;
            }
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
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // Drawn over the window at its place on the screen, placed by its gravity as Android places it.
            View window = dialog.getWindow().getDecorView();
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            Rect place = new Rect();
            Gravity.apply(attributes.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), attributes.x, attributes.y, place);
            canvas.translate(place.left, place.top);
            window.draw(canvas);
        }
        File file = new File("target/screen-" + (shot++) + "-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
        // While mirroring, the capture sees what the TV shows: the given picture, or else this screen.
        String screen = System.getProperty("screen");
        if (grant == null) return;
        try (InputStream in = screen == null ? null : new FileInputStream(screen)) {
            if (grant.show(in == null ? bitmap : BitmapFactory.decodeStream(in)) > 0) {
                Thread.sleep(1000); // the capture's own thread streams the frame
            }
        }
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
