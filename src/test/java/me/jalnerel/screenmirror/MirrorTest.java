package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Process;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI;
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
    private static final String TRIANGLES_IP = "127.0.0.3", SHAPES_IP = "127.0.0.4";
    private final Application app = RuntimeEnvironment.getApplication();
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

    /** Both controllers on the main screen, Start pressed and the capture granted; returns the quick-start screen. */
    private StartAppActivity startMirroring() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        controllers = (ControllersFragment) main.getSupportFragmentManager().findFragmentById(R.id.controller_list_fragment);
        controllers.addNewDeviceWithIP(TRIANGLES_IP, (added, message) -> { });
        controllers.addNewDeviceWithIP(SHAPES_IP, (added, message) -> { });
        TvRun.waitFor("both layouts", () -> controllers.getPairedLayouts().size() == 2, 20000);
        main.findViewById(R.id.start_mirror).performClick();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.systemui", consent.getComponent().getPackageName());
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, grant.resultData());
        service = TvRun.startedService(ScreenMirrorService.class);
        return TvRun.next(main, StartAppActivity.class);
    }

    /** Left half red, right half blue, at the TV's resolution. */
    private static Bitmap redBlueScreen() {
        Bitmap screen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(screen);
        canvas.clipRect(0, 0, 960, 1080);
        canvas.drawColor(Color.RED);
        return screen;
    }

    private void awaitDatagrams(ControllerStandIn... targets) {
        int[] before = new int[targets.length];
        for (int i = 0; i < targets.length; i++) before[i] = targets[i].getDatagramCount();
        assertEquals(1, grant.show(redBlueScreen()));
        TvRun.waitFor("a datagram at each controller", () -> {
            for (int i = 0; i < targets.length; i++) if (targets[i].getDatagramCount() == before[i]) return false;
            return true;
        }, 10000);
    }

    @Test
    public void startWithoutControllerGivesMessage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_mirror).performClick();
        assertEquals(main.getString(R.string.please_connect_a_device_first),
                ((TextView) main.findViewById(R.id.tv_toast_text)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void startSnapshotsSwitchesToExternalControlAndStartsForegroundService() {
        StartAppActivity quick = startMirroring();
        String snapshot = Base64Utils.decode(app.getSharedPreferences(ControllersFragment.DEVICE_LAST_STATUS, Context.MODE_PRIVATE)
                .getString(ControllersFragment.DEVICE_LAST_STATUS, ""));
        assertTrue(snapshot, snapshot.contains("Flames") && snapshot.contains("Northern Lights"));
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
                int left = Math.max(0, Math.min(box[2], 320 - box[0])), area = box[4] * box[4];
                expected.put(panel.getPanelID(), "rgb(" + 255 * left * box[3] / area + ",0," + 255 * (box[2] - left) * box[3] / area + ")");
            }
            List<ControllerStandIn.Frame> frames = controller.getLastDatagram();
            assertEquals(expected.size(), frames.size());
            for (ControllerStandIn.Frame frame : frames) {
                assertEquals("panel " + frame.panelId, expected.get(frame.panelId), "rgb(" + frame.r + "," + frame.g + "," + frame.b + ")");
                assertEquals(1, frame.transition);
            }
        }
        service.destroy();
    }
}
