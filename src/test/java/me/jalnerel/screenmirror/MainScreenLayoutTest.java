/*
 * Before each test, a controller is started with pairing open and its token is stored in the
 * paired-device preferences. The main activity is then launched, and setup waits until discovery
 * has put the controller's layout on the canvas. Tests select the controller's card, click the
 * mirror, move, rotate, disable, discard, save and remove controls, and send remote keys. They
 * read the placement back through the canvas's graph (centroid, rotation, scale, status) and the
 * fragment's panel lines. An unmoved layout sits at the canvas centre (320, 180).
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import me.jalnerel.plug.panel.api.JalnerelOpenApi;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout;
import me.jalnerel.screenmirror.view.activity.MainActivity;
import me.jalnerel.screenmirror.view.fragment.ControllersFragment;
import me.jalnerel.screenmirror.view.widget.LayoutDrawView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.ControllerStandIn;

/**
 * J6 to J9 on the main screen (1920x1080, so the placement canvas is 640x360) with a controller
 * that mDNS discovery brings in and that an earlier pairing left a token for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenLayoutTest {
    private ControllerStandIn controller;
    /**
     * The controller's id is the key in both the canvas's bitmaps and the fragment's paired
     * layouts.
     */
    private String id;
    private ActivityController<MainActivity> run;
    private MainActivity main;
    private ControllersFragment fragment;
    private LayoutDrawView canvas;

    @Before
    public void pairedControllerOnTheMainScreen() throws IOException {
        controller = ControllersTest.standIn("127.0.0.1", "nl42-shapes.json", null, false, true);
        id = controller.getId();
        controller.openPairing();
        // commit() writes synchronously, so the token is already stored when startMain creates the
        // activity.
        tokens().edit().putString(id, JalnerelOpenApi.authorization("127.0.0.1", controller.getHttpPort())).commit();
        startMain();
    }

    @After
    public void stop() {
        // j8 destroys the activity itself, so this skips a second destroy. The controller is
        // stopped in every case.
        if (run != null && !main.isDestroyed()) run.pause().stop().destroy();
        controller.stop();
    }

    private void startMain() {
        // setup() takes the activity through create, start, resume and visible.
        run = Robolectric.buildActivity(MainActivity.class).setup();
        main = run.get();
        fragment = (ControllersFragment) main.getSupportFragmentManager().findFragmentById(R.id.controller_list_fragment);
        canvas = main.findViewById(R.id.layout_draw);
        // Discovery can take a while when other stand-ins on the machine announce themselves too.
        TvRun.waitFor("the layout on the canvas", () -> graph() != null, 60000);
    }

    private static SharedPreferences tokens() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ControllersFragment.PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns null until the controller's layout is on the canvas, which is why it serves as the
     * readiness check.
     */
    private LayoutDrawView.PanelsLayoutGraph graph() {
        return canvas.getLayoutBitmaps().get(id);
    }

    private PanelsLayout layout() {
        return fragment.getPairedLayouts().get(id);
    }

    /** Clicks the controller's card in the list, as the remote's centre key would. */
    private void select() {
        ViewGroup list = (ViewGroup) fragment.requireView();
        // Waits up to 5 seconds for a child of the list to carry this controller's id as its tag.
        TvRun.waitFor("the card", () -> card(list) != null, 5000);
        card(list).performClick();
        TvRun.idle(100);
    }

    private View card(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Cards are matched by tag, and null is returned when none matches.
            if (id.equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
        }
        return null;
    }

    private void click(int viewId) {
        main.findViewById(viewId).performClick();
        TvRun.idle(100);
    }

    private void key(int action, int keyCode) {
        // Sends a single raw event without its opposite action, so a test can keep a key down
        // across several calls.
        main.dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    private float[] firstPanelLine() {
        // A flat array of x, y pairs for the first panel, used to check the transforms applied to
        // the panels.
        return layout().getAllLines().get(0);
    }

    @Test
    public void j6_layoutIsDrawnWhereThePlacementPutsIt() {
        // The shapes data gives seven panels.
        assertEquals(7, layout().getPanels().size());
        assertArrayEquals(new float[]{320, 180}, graph().getCentroids(), 0);
        // The lit pixels of the canvas make a box centred on the canvas, as large as the layout's
        // bitmap at the placement's scale (1/3) and the canvas's own scale (its width over 640).
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        // The bounds start inverted (left at the width, right at -1), so the first non-black pixel
        // sets them all. If nothing is drawn, right stays at -1.
        int left = shot.getWidth(), right = -1, top = shot.getHeight(), bottom = -1;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if (shot.getPixel(x, y) == Color.BLACK) continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        // For example, a canvas 1280 px wide gives 1280 / 640 / 3, about 0.667 canvas pixels per
        // layout pixel.
        float size = canvas.getWidth() / 640f / 3f;
        Bitmap panels = layout().getJalnerelPanels().getBitmap();
        // right and bottom are inclusive pixel indices, hence the +1 when finding the centre and
        // the extent.
        assertEquals(canvas.getWidth() / 2f, (left + right + 1) / 2f, 2);
        assertEquals(canvas.getHeight() / 2f, (top + bottom + 1) / 2f, 2);
        assertEquals(panels.getWidth() * size, right + 1 - left, 3);
        assertEquals(panels.getHeight() * size, bottom + 1 - top, 3);
    }

    @Test
    public void j7_placeTheLayoutWithTheRemote() {
        select();
        float[] before = firstPanelLine();
        click(R.id.mirror_layout);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_UP);
        // Both axes mirrored about the placement's centre (320, 180).
        float[] mirrored = firstPanelLine();
        for (int i = 0; i < before.length; i += 2) {
            // Mirroring about x = 320 maps x to 640 - x, so a point at 300 goes to 340. y maps the
            // same way about 180.
            assertEquals(640 - before[i], mirrored[i], 0.01);
            assertEquals(360 - before[i + 1], mirrored[i + 1], 0.01);
        }
        // Clicking again leaves mirror mode before move mode is entered.
        click(R.id.mirror_layout);

        click(R.id.move_layout);
        // A held key moves 1 px, then 5 px on each repeat; after key-up the next press moves 1 px.
        for (int i = 0; i < 3; i++) key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_UP);
        // Traced: the three downs move 1 + 5 + 5 = 11, taking 320 to 331. After the key-up, one UP
        // press moves 1, taking 180 to 179.
        assertArrayEquals(new float[]{331, 179}, graph().getCentroids(), 0);
        click(R.id.move_layout);

        click(R.id.rotate_layout);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_UP);
        // In rotate mode, LEFT takes one degree off 0, which wraps to 359. UP adds 0.05 to the
        // factor applied over the placement's 1/3.
        assertEquals(359, graph().getRotation());
        assertEquals((1 + 0.05) / 3, graph().getScale(), 1e-6);
        // Back leaves rotate mode, which unchecks its box.
        main.onBackPressed();
        assertFalse(((android.widget.CheckBox) main.findViewById(R.id.rotate_layout)).isChecked());

        click(R.id.disable_layout);
        assertEquals(LayoutDrawView.LayoutDrawStatus.LAYOUT_DRAW_INVISIBLE, graph().getStatus());

        // Discard undoes every unsaved change: centroid, rotation, scale, hidden status and the
        // panel lines recorded before mirroring.
        click(R.id.discard_layout);
        assertArrayEquals(new float[]{320, 180}, graph().getCentroids(), 0);
        assertEquals(0, graph().getRotation());
        assertEquals(1.0 / 3, graph().getScale(), 1e-6);
        assertEquals(LayoutDrawView.LayoutDrawStatus.LAYOUT_DRAW_NORMAL, graph().getStatus());
        assertArrayEquals(before, firstPanelLine(), 0.01f);
    }

    @Test
    public void j7_aKeyAfterTheControllerIsDeselectedInMoveModeMovesNothing() {
        select();
        click(R.id.move_layout);
        // Clicking the selected card again deselects it. The key that follows must move nothing,
        // and move mode must end.
        select();
        float[] before = firstPanelLine();
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertArrayEquals(before, firstPanelLine(), 0);
        assertFalse(((android.widget.CheckBox) main.findViewById(R.id.move_layout)).isChecked());
    }

    @Test
    public void j8_savedPlacementComesBackOnTheNextStart() {
        select();
        click(R.id.move_layout);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        click(R.id.move_layout);
        click(R.id.rotate_layout);
        TvRun.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        click(R.id.rotate_layout);
        // Only what is saved here is expected back after the restart.
        click(R.id.save_layout);
        float[] saved = firstPanelLine();
        // Destroying and running startMain again acts as the next start, which reloads the stored
        // placement.
        run.pause().stop().destroy();
        startMain();
        // DOWN moved y from 180 to 181, and RIGHT in rotate mode added one degree.
        assertArrayEquals(new float[]{320, 181}, graph().getCentroids(), 0);
        assertEquals(1, graph().getRotation());
        assertArrayEquals(saved, firstPanelLine(), 0.01f);
    }

    @Test
    public void j9_removeForgetsTheTokenUntilPairedAgain() throws InterruptedException {
        // The old token is kept so the new one can be shown to differ from it.
        String token = tokens().getString(id, null);
        select();
        // Remove clears the stored token and the paired layout, takes the canvas entry away and
        // disables its own button.
        click(R.id.remove_token);
        assertFalse(tokens().contains(id));
        assertFalse(fragment.getPairedLayouts().containsKey(id));
        TvRun.idle(100);
        assertEquals(null, graph());
        assertFalse(main.findViewById(R.id.remove_token).isEnabled());

        // The app asks the controller again (once a second), which answers once its pairing is
        // opened.
        Thread.sleep(1500);
        TvRun.idle(100);
        assertFalse(tokens().contains(id));
        // As holding the controller's button again: an app elsewhere on the machine may take the
        // one token of an opening.
        TvRun.waitFor("a new token", () -> {
            if (!controller.isPairingOpen()) controller.openPairing();
            return tokens().contains(id);
        }, 10000);
        assertNotEquals(token, tokens().getString(id, null));
        TvRun.waitFor("the layout back on the canvas", () -> graph() != null, 10000);
        // The token now stored is one the controller itself issued.
        assertTrue(controller.getTokens().contains(tokens().getString(id, null)));
    }
}
