/*
 * Sets up two controllers at separate loopback addresses with pairing open, adds them by IP on the
 * main screen, and waits until both layouts are paired. startMirroring presses Start and checks
 * that the consent screen belongs to the system UI. It then returns a granted result from the
 * capture helper, picks up the started ScreenMirrorService and lands on the quick-start screen.
 * Tests push a red and blue frame through the capture and read the controllers' datagrams, or stop
 * the service in different ways and check that each controller's earlier colour mode or effect
 * comes back. The service's running flags are static, so the crash test resets them by hand.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Process;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI;
import me.jalnerel.screenmirror.handle.UncaughtHandle;
import me.jalnerel.screenmirror.service.MirrorAlarmReceiver;
import me.jalnerel.screenmirror.service.ScreenMirrorService;
import me.jalnerel.screenmirror.service.ScreenRecCheckService;
import me.jalnerel.screenmirror.util.Base64Utils;
import me.jalnerel.screenmirror.util.SPUtils;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.activity.StartAppActivity;
import me.jalnerel.screenmirror.view.fragment.ControllersFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.ControllerStandIn;
import stubs.ScreenCaptureStandIn;

/** J10-J14, J20, J22: mirroring from the main screen's Start to two stand-in controllers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = ScreenCaptureStandIn.LatestImage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {
    /**
     * Two addresses let both controllers use the same port numbers.
     */
    private static final String TRIANGLES_IP = "127.0.4.1", SHAPES_IP = "127.0.4.2";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One capture helper per test. Its resultData() is what the consent result carries, and show()
     * pushes frames into the capture.
     */
    private final ScreenCaptureStandIn grant = new ScreenCaptureStandIn();
    private ControllerStandIn triangles, shapes;
    private MainActivity main;
    private ControllersFragment controllers;
    private ServiceController<ScreenMirrorService> service;

    @Before
    public void controllers() throws Exception {
        // Added by their addresses on the main screen, with pairing open.
        triangles = ControllerStandIn.start(TRIANGLES_IP, "../stubs/data/nl22-triangles.json", true, 16021, 60222, false);
        shapes = ControllerStandIn.start(SHAPES_IP, "../stubs/data/nl42-shapes.json", true, 16021, 60222, false);
    }

    @After
    public void stop() {
        triangles.stop();
        shapes.stop();
    }

    /** The main screen with both controllers added by their addresses and placed. */
    private void mainWithBothControllers() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        controllers = (ControllersFragment) main.getSupportFragmentManager().findFragmentById(R.id.controller_list_fragment);
        // The callbacks are ignored, and the wait below checks the outcome instead.
        controllers.addNewDeviceWithIP(TRIANGLES_IP, (added, message) -> { });
        controllers.addNewDeviceWithIP(SHAPES_IP, (added, message) -> { });
        TvRun.waitFor("both layouts", () -> controllers.getPairedLayouts().keySet().containsAll(List.of(triangles.getId(), shapes.getId())), 20000);
    }

    /** Both controllers on the main screen, Start pressed and the capture granted; returns the quick-start screen. */
    private StartAppActivity startMirroring() {
        // main may already exist when a test has set controller states before starting.
        if (main == null) mainWithBothControllers();
        main.findViewById(R.id.start_mirror).performClick();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.systemui", consent.getComponent().getPackageName());
        // Hands back RESULT_OK with the helper's data, as if the user had accepted the capture.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, grant.resultData());
        service = TvRun.startedService(ScreenMirrorService.class);
        while (shadowOf(app).getNextStoppedService() != null) continue; // the main screen's stop of any earlier session
        return TvRun.next(main, StartAppActivity.class);
    }

    /** Left half red, right half blue, at the TV's resolution. */
    private static Bitmap redBlueScreen() {
        // 1920 x 1080 with red for x below 960, so the split falls at the middle of the screen.
        Bitmap screen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(screen);
        canvas.clipRect(0, 0, 960, 1080);
        canvas.drawColor(Color.RED);
        return screen;
    }

    private void awaitDatagrams(ControllerStandIn... targets) {
        int[] before = new int[targets.length];
        // Counts are taken before the frame is shown, so the wait looks for a new datagram at each
        // target rather than an earlier one.
        for (int i = 0; i < targets.length; i++) before[i] = targets[i].getDatagramCount();
        assertEquals(1, grant.show(redBlueScreen()));
        TvRun.waitFor("a datagram at each controller", () -> {
            // The wait keeps going while any target's count is unchanged.
            for (int i = 0; i < targets.length; i++) if (targets[i].getDatagramCount() == before[i]) return false;
            return true;
        }, 10000);
    }

    private static Intent awaitStoppedService() {
        // A one-element array lets the lambda hand the stopped intent back out.
        Intent[] stopped = new Intent[1];
        TvRun.waitFor("a service to be stopped", () -> (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null, 10000);
        return stopped[0];
    }

    @Test
    public void startWithoutControllerGivesMessage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_mirror).performClick();
        assertEquals(main.getString(R.string.please_connect_a_device_first),
                ((TextView) main.findViewById(R.id.tv_toast_text)).getText().toString());
        // With no controller, no consent screen is requested.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void startSnapshotsSwitchesToExternalControlAndStartsForegroundService() {
        StartAppActivity quick = startMirroring();
        // The snapshot is stored Base64-encoded under DEVICE_LAST_STATUS, in a preferences file of
        // the same name. An empty default means nothing was stored.
        String snapshot = Base64Utils.decode(app.getSharedPreferences(ControllersFragment.DEVICE_LAST_STATUS, Context.MODE_PRIVATE)
                .getString(ControllersFragment.DEVICE_LAST_STATUS, ""));
        assertTrue(snapshot, snapshot.contains("Flames") && snapshot.contains("Northern Lights"));
        // Starting switches both controllers to streaming.
        assertTrue(triangles.isStreaming() && shapes.isStreaming());
        assertTrue(grant.isStarted());
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        assertTrue(ScreenMirrorService.isIsServiceRunning());
        TvRun.idle(10);
        assertEquals(quick.getString(R.string.stop_mirror_back_edit),
                ((TextView) quick.findViewById(R.id.quick_start_activity_mirroring_text)).getText().toString());
        service.destroy();
    }

    /** Each panel gets the average of the screen under its box on the capture: red left of the middle, blue right. */
    @Test
    public void framesStreamEachPanelsColour() {
        startMirroring();
        awaitDatagrams(triangles, shapes);
        for (ControllerStandIn controller : new ControllerStandIn[]{triangles, shapes}) {
            Map<Integer, String> expected = new HashMap<>();
            for (JalnerelOpenAPI.ColorFramePanel panel : controllers.getPairedLayouts().get(controller.getId()).getPanels()) {
                int[] box = panel.getPixelRange(); // x, y, width, height, side
                // box holds x, y, width, height and side in canvas units, where x = 320 is the
                // middle. left is the part of the box's width on the red side, clamped between 0
                // and the width. For example, x 300, width 40, height 40 and side 40 give left 20,
                // so red is 255 * 20 * 40 / 1600 = 127 and blue is 127, both integer-truncated.
                int left = Math.max(0, Math.min(box[2], 320 - box[0])), area = box[4] * box[4];
                expected.put(panel.getPanelID(), "rgb(" + 255 * left * box[3] / area + ",0," + 255 * (box[2] - left) * box[3] / area + ")");
            }
            List<ControllerStandIn.Frame> frames = controller.getLastDatagram();
            // One frame per panel in the layout.
            assertEquals(expected.size(), frames.size());
            for (ControllerStandIn.Frame frame : frames) {
                assertEquals("panel " + frame.panelId, expected.get(frame.panelId), "rgb(" + frame.r + "," + frame.g + "," + frame.b + ")");
                // Every frame carries transition 1.
                assertEquals(1, frame.transition);
            }
        }
        service.destroy();
    }

    @Test
    public void backToEditStopsAndRestoresEachControllersState() {
        mainWithBothControllers();
        // States are set before mirroring starts so that the restore has distinctive values to
        // bring back. They are checked below as hue, saturation, brightness and power.
        JalnerelOpenApi.setHSV(TRIANGLES_IP, 16021, triangles.getToken(), 40, 120, 60, true);
        JalnerelOpenApi.setCCT(SHAPES_IP, 16021, shapes.getToken(), 2700, 55, true);
        StartAppActivity quick = startMirroring();
        quick.findViewById(R.id.quick_start_activity_mirroring).performClick();
        MainActivity edit = TvRun.next(quick, MainActivity.class);
        // Back to edit opens the main screen with the stop extra set.
        assertTrue(edit.getIntent().getBooleanExtra(ScreenMirrorService.EXTRA_PARAM_STOP_MIRROR, false));
        assertEquals(ScreenMirrorService.class.getName(), awaitStoppedService().getComponent().getClassName());
        service.destroy();
        // The restore happens asynchronously, so it is polled for.
        TvRun.waitFor("hs and ct back", () -> "hs".equals(triangles.getColorMode()) && "ct".equals(shapes.getColorMode()), 10000);
        assertEquals("120 60 40 true", triangles.getHue() + " " + triangles.getSat() + " " + triangles.getBrightness() + " " + triangles.isOn());
        assertEquals("2700 55 true", shapes.getCt() + " " + shapes.getBrightness() + " " + shapes.isOn());
        assertFalse(ScreenMirrorService.isIsServiceRunning());
    }

    /** Stopped by the system, the service itself gives each controller back its state. */
    @Test
    public void serviceStoppedBySystemRestoresEachController() {
        mainWithBothControllers();
        // The power-off state set here must come back as well.
        JalnerelOpenApi.setHSV(TRIANGLES_IP, 16021, triangles.getToken(), 30, 200, 70, false);
        startMirroring();
        service.destroy();
        TvRun.waitFor("hs and the effect back", () -> "hs".equals(triangles.getColorMode())
                && "Northern Lights".equals(shapes.getSelectedEffect()), 10000);
        assertEquals("200 70 30 false", triangles.getHue() + " " + triangles.getSat() + " " + triangles.getBrightness() + " " + triangles.isOn());
        assertFalse(ScreenMirrorService.isServiceRunningLiveData().getValue());
    }

    @Test
    public void destroyedServiceEndsTheMirrorsThread() {
        startMirroring();
        // Reads the mirror's handler by reflection so its looper thread can be checked after the
        // destroy.
        Handler mirror = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "mScreenMirror"), "mHandler");
        service.destroy();
        TvRun.waitFor("the mirror's thread to end", () -> !mirror.getLooper().getThread().isAlive(), 10000);
    }

    @Test
    public void alarmRestartsTheServiceWhileMirroring() {
        startMirroring();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The restart alarm is expected within five seconds of now.
        assertTrue("fires in " + in + " ms", in > 0 && in <= 5000);
        shadowOf(alarms).fireAlarm(alarm);
        TvRun.idle(10);
        Intent restart = shadowOf(app).getNextStartedService();
        Intent grantData = restart.getParcelableExtra("me.jalnerel.mirror.extra.RESULT_INTENT");
        // Compared by identity: the restart intent must carry the very projection binder that was
        // granted.
        assertTrue(grantData.getIBinderExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION) == grant.asBinder());
        // Delivers the restart as start id 2, after the first start.
        service.withIntent(restart).startCommand(0, 2);
        awaitDatagrams(triangles, shapes);
        assertTrue(MirrorAlarmReceiver.isIsRunning());
        service.destroy();
    }

    /** A send failure reaches the main screen, which asks each hidden layout's controller for its effect, then stops. */
    @Test
    public void udpFailureStopsMirroring() {
        startMirroring();
        // Hiding the shapes layout makes its controller one whose effect is asked for when
        // mirroring stops.
        controllers.setInvisibleLayout(shapes.getId(), true);
        // This send is expected to fail, and that failure is what stops the service checked below.
        JalnerelOpenAPI.sendColorStream(controllers.getPairedLayouts().get(triangles.getId()).getPanels(), 2, TRIANGLES_IP, 0);
        assertEquals(ScreenMirrorService.class.getName(), awaitStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void crashWhileMirroringIsFlaggedAndTheNextStartRestoresTheLights() throws Exception {
        StartAppActivity quick = startMirroring();
        // An exception escaping a new thread goes to the default uncaught handler, and join waits
        // until that handler has run.
        Thread crash = new Thread(() -> { throw new IllegalStateException("crash while mirroring"); });
        crash.start();
        crash.join();
        // The handler stores the crash flag and kills the process.
        assertEquals(true, SPUtils.get(app, UncaughtHandle.LAST_TIME_CRASH, UncaughtHandle.IS_LAST_TIME_CRASH, false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The next start is a new process: no screens, no service, and the service's flags start over.
        ScreenMirrorService.isServiceRunningLiveData().removeObservers(quick);
        ScreenMirrorService.isServiceRunningLiveData().setValue(null);
        ReflectionHelpers.setStaticField(ScreenMirrorService.class, "isServiceRunning", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        TvRun.waitFor("the effects back", () -> "Flames".equals(triangles.getSelectedEffect())
                && "Northern Lights".equals(shapes.getSelectedEffect()), 10000);
        // After the restore, neither controller is still streaming.
        assertFalse(triangles.isStreaming() || shapes.isStreaming());
    }

    /** It takes the projection as Android 8 and 10 require: in the foreground, on a notification channel, for media projection. */
    @Test
    public void screenRecCheckServiceStartsWithTheConsentResult() throws Exception {
        // The arrays let the anonymous override read the service that is only created further
        // down.
        Service[] checkService = new Service[1];
        Notification[] atStart = new Notification[1];
        ScreenCaptureStandIn checked = new ScreenCaptureStandIn() {
            @Override public void start(IMediaProjectionCallback callback) {
                // Captures the notification at the moment capture starts, which shows the service
                // was already in the foreground.
                atStart[0] = shadowOf(checkService[0]).getLastForegroundNotification();
                super.start(callback);
            }
        };
        ScreenRecCheckService.startCheckMirror(app, new ActivityResult(Activity.RESULT_OK, checked.resultData()));
        ServiceController<ScreenRecCheckService> check = Robolectric.buildService(ScreenRecCheckService.class, shadowOf(app).getNextStartedService());
        checkService[0] = check.get();
        // Delivers the consent intent as the service's first start command.
        check.create().startCommand(0, 1);
        assertTrue(checked.isStarted());
        assertNotNull(atStart[0]);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(atStart[0].getChannelId()));
        // The manifest must declare the media projection foreground type for this service.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, app.getPackageManager()
                .getServiceInfo(new ComponentName(app, ScreenRecCheckService.class), 0).getForegroundServiceType());
    }
}
