/*
 * Checks how JalnerelPanels turns controller JSON into panel outlines and sprite bitmaps, and how
 * PanelsView draws such a bitmap. Native graphics mode gives the bitmaps real pixels that can be
 * compared. The first test places one panel of each shape type in a row, measures corner counts
 * and side lengths from the layout's lines, then compares the normal and selected bitmaps pixel by
 * pixel. The second test draws a view twice and checks that the picture reaches both side edges
 * and stays the same.
 */
package me.jalnerel.screenmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.List;

import me.jalnerel.plug.panel.JalnerelPanels;
import me.jalnerel.plug.panel.view.PanelsView;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** JalnerelPanels' shapes and bitmaps, and PanelsView showing them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsRenderingTest {

    @Test
    public void eachShapeTypeGetsItsOutlineAndSprite() throws Exception {
        // Each of the shapes' own sizes comes before a panel of the controller's side.
        int[] types = {7, 0, 8, 2, 9, 3, 4, 5};
        JSONArray positions = new JSONArray();
        for (int i = 0; i < types.length; i++) {
            // x steps by 200 so the outlines, whose longest expected side is 134, stay apart; each
            // panel is rotated by 90.
            positions.put(new JSONObject().put("panelId", i).put("x", 200 * i).put("y", 0).put("o", 90).put("shapeType", types[i]));
        }
        String json = PanelsLayoutTest.controllerJson(0, 100, positions);
        PanelsLayout layout = PanelsLayoutTest.placed(json, new PanelsLayoutParameter(false, true, 0, 0, 0, 1, 640, 360, true));
        // Corners and side of each outline; an unknown shape type has none.
        int[] corners = {6, 3, 3, 4, 3, 4, 4, 0};
        // There are seven entries for eight types because the last type has no corners, so its
        // side is never read.
        int[] sides = {67, 100, 134, 100, 67, 100, 100};
        List<float[]> lines = layout.getAllLines();
        for (int i = 0; i < types.length; i++) {
            float[] line = lines.get(i);
            // Each line holds x,y pairs, so half its length is the corner count; for example, type
            // 7's expected 6 corners come from 12 floats.
            assertEquals("corners of type " + types[i], corners[i], line.length / 2);
            if (line.length > 0) {
                // The side is the distance between the first two corners, which the 90-degree
                // rotation does not change.
                assertEquals("side of type " + types[i], sides[i], Math.hypot(line[2] - line[0], line[3] - line[1]), 0.01);
            }
        }
        // The selected bitmap puts each sprite where the normal one does, so selecting a layout
        // does not shift it.
        Bitmap normal = layout.getJalnerelPanels().getBitmap(), selected = layout.getJalnerelPanels().getSelectedBitmap();
        // Equal widths are required before the pixel loop, which indexes both bitmaps with the
        // normal bitmap's size.
        assertEquals(normal.getWidth(), selected.getWidth());
        for (int y = 0; y < normal.getHeight(); y++) {
            for (int x = 0; x < normal.getWidth(); x++) {
                // Only opacity above one half is compared, so colours and edge blending may differ
                // but where a sprite sits may not.
                assertEquals(Color.alpha(normal.getPixel(x, y)) > 128, Color.alpha(selected.getPixel(x, y)) > 128);
            }
        }
    }

    @Test
    public void panelsViewKeepsTheLayoutFittedOnRedraw() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanelsView view = new PanelsView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(368, 240));
        activity.setContentView(frame);
        String json = PanelsLayoutTest.controllerJson("nl42-shapes.json");
        view.setPanelsBitmap(new JalnerelPanels(json, RuntimeEnvironment.getApplication()).getBitmap());
        // Lets the view be laid out so that it has a size to draw at.
        TvRun.idle(100);
        Bitmap first = drawn(view);
        // The layout is wider than the view, so it fills the view's width.
        int[] row = new int[368];
        boolean left = false, right = false;
        for (int y = 0; y < 240; y++) {
            // Reads one row at a time; a non-zero pixel in the first or last column of any row
            // shows that the drawing reaches that edge.
            first.getPixels(row, 0, 368, 0, y, 368, 1);
            left |= row[0] != 0;
            right |= row[367] != 0;
        }
        assertTrue(left && right);
        // sameAs compares pixels, so a second draw must neither move nor rescale the layout.
        assertTrue("a redraw looks the same", first.sameAs(drawn(view)));
    }

    private static Bitmap drawn(android.view.View view) {
        // Uses the view's laid-out size, which depends on layout having run; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
