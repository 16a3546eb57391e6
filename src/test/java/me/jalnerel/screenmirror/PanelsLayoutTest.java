package me.jalnerel.screenmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import me.jalnerel.plug.panel.JalnerelPanels;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout;
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The placement maths of PanelsLayout over the panels that JalnerelPanels parses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsLayoutTest {

    /** The controller JSON (as GET /api/v1/{token}/ gives it) of the given panels. */
    static String controllerJson(int globalOrientation, int sideLength, JSONArray positionData) throws Exception {
        // One shared zero-valued object serves brightness, hue, saturation and colour temperature;
        // only the panel layout and the selected effect vary.
        JSONObject value = new JSONObject().put("value", 0);
        return new JSONObject()
                .put("effects", new JSONObject().put("select", "Forest"))
                .put("panelLayout", new JSONObject()
                        .put("globalOrientation", new JSONObject().put("value", globalOrientation))
                        .put("layout", new JSONObject().put("numPanels", positionData.length())
                                .put("sideLength", sideLength).put("positionData", positionData)))
                .put("state", new JSONObject().put("colorMode", "effect").put("brightness", value)
                        .put("hue", value).put("sat", value).put("ct", value)
                        .put("on", new JSONObject().put("value", true)))
                .toString();
    }

    /** A stand-in's layout data file as a controller reports it. */
    static String controllerJson(String dataFile) throws Exception {
        // The path is resolved from the working directory, so the tests must run from a directory
        // whose sibling is stubs/.
        JSONObject data = new JSONObject(Files.readString(Paths.get("../stubs/data/" + dataFile)));
        return controllerJson(data.getInt("globalOrientation"), data.getInt("sideLength"), data.getJSONArray("positionData"));
    }

    static PanelsLayout placed(String json, PanelsLayoutParameter parameter) throws Exception {
        // The same JSON is parsed twice: once as a JSONObject for the layout, and once as the
        // string that JalnerelPanels reads.
        PanelsLayout layout = new PanelsLayout(new JSONObject(json), new JalnerelPanels(json, RuntimeEnvironment.getApplication()));
        layout.setLayoutParameter(parameter);
        return layout;
    }

    @Test
    public void panelsAreCentredOnThePlacement() throws Exception {
        PanelsLayout layout = placed(controllerJson("nl42-shapes.json"),
                new PanelsLayoutParameter(false, true, 0, 320, 180, 1, 640, 360, true));
        // The mean of the panels' centres (each the mean of its outline's corners).
        List<float[]> lines = layout.getAllLines();
        // Each coordinate is weighted by 2/length, which divides it by the outline's corner count,
        // so each panel adds its own centre once. For example, a triangle has 6 floats, so each of
        // its x values counts one third.
        float x = 0, y = 0;
        for (float[] line : lines) {
            for (int i = 0; i < line.length; i += 2) {
                x += line[i] * 2 / line.length;
                y += line[i + 1] * 2 / line.length;
            }
        }
        // Dividing by the panel count gives the mean of the panel centres, which must match the
        // placement point (320, 180) to within one unit.
        assertEquals(320, x / lines.size(), 1);
        assertEquals(180, y / lines.size(), 1);
    }

    @Test
    public void placementStaysOnTheCanvasAndInRange() throws Exception {
        PanelsLayout layout = placed(controllerJson("nl29-squares.json"),
                new PanelsLayoutParameter(false, true, 0, 320, 180, 1 / 3.0, 640, 360, true));
        // Moving -400, +500 from (320, 180) would reach (-80, 680); the centroid is held at the
        // canvas corner (0, 360).
        layout.moveLayout(-400, 500);
        assertArrayEquals(new float[]{0, 360}, layout.getLayoutCentroid(), 0);
        // Moving +700, -400 from (0, 360) would reach (700, -40); the centroid is held at (640,
        // 0).
        layout.moveLayout(700, -400);
        assertArrayEquals(new float[]{640, 0}, layout.getLayoutCentroid(), 0);

        // Rotation wraps into the range 0 to 359: 0 - 1 gives 359, and 359 + 2 gives 1.
        layout.rotationLayout(-1);
        assertEquals(359, layout.getRotation());
        layout.rotationLayout(2);
        assertEquals(1, layout.getRotation());

        // Zoom is bounded relative to the 1/3 that is passed in: +10 stops at five times it (5/3),
        // and -10 stops at 0.6 times it (0.2).
        layout.zoomLayout(10, 1 / 3f);
        assertEquals(5 / 3.0, layout.getScale(), 1e-6);
        layout.zoomLayout(-10, 1 / 3f);
        assertEquals(0.6 / 3, layout.getScale(), 1e-6);
    }
}
