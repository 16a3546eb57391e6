/*
 * Turns a JSON description of a panel arrangement into on-screen geometry and two rendered
 * bitmaps. The constructor parses the JSON into a Panels model and averages the panel positions
 * into a center. It rotates every panel position, and an outline polygon built for each shape, by
 * the negated global orientation around that center, then mirrors them vertically. It then shifts
 * everything by one offset so the smallest vertex x and y become zero. The shifted positions and
 * orientations form the layout, whose entries are drawn as shape images into a normal and a
 * selected bitmap sized to the outline bounding box. Each step reads results of earlier ones, so
 * the order of assignments in init must be kept.
 */
package me.jalnerel.plug.panel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Picture
import kotlinx.serialization.Serializable
import me.jalnerel.plug.panel.model.Brightness
import me.jalnerel.plug.panel.model.CT
import me.jalnerel.plug.panel.model.Data
import me.jalnerel.plug.panel.model.Effects
import me.jalnerel.plug.panel.model.GlobalOrientation
import me.jalnerel.plug.panel.model.Hue
import me.jalnerel.plug.panel.model.Layout
import me.jalnerel.plug.panel.model.ON
import me.jalnerel.plug.panel.model.PanelLayout
import me.jalnerel.plug.panel.model.Panels
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.CONTROL_SQUARE_MASTER
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.CONTROL_SQUARE_PASSIVE
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.HEXAGON_SHAPES
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.MINI_TRIANGLE_SHAPES
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.SQUARE
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.TRIANGLE
import me.jalnerel.plug.panel.model.PanelsParameters.Companion.TRIANGLE_SHAPES
import me.jalnerel.plug.panel.model.Rhythm
import me.jalnerel.plug.panel.model.RhythmPos
import me.jalnerel.plug.panel.model.Sat
import me.jalnerel.plug.panel.model.State
import org.json.JSONObject
import java.util.Collections
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * All work happens in the constructor, and nothing here recomputes the results. Changing panels
 * afterwards therefore does not update vertexes, coordinates, layout or the bitmaps. The context
 * is used only to load drawable resources.
 */
class JalnerelPanels(json: String, private val context: Context) {
    /**
     * Parsed model. The order of its positionData defines the index used by every per-panel array
     * below.
     */
    var panels: Panels
    /**
     * Mean of the raw panel x and y values, and null when the JSON has no positionData. The rotate
     * and mirror steps read this field directly, which is why init assigns it before them.
     */
    private var originalCenter: Coordinate? = null
    /**
     * Panel centers after rotation and mirroring but before the shift. Empty when positionData or
     * globalOrientation is missing.
     */
    private val coordinatesAfterRotateAndScale: Array<Coordinate?>
    /**
     * One outline polygon per panel in raw JSON coordinates, indexed like positionData.
     */
    private val originalVertexes: Array<Array<Coordinate?>?>
    /**
     * Outlines after the same rotation and mirror as the centers. Both safeArea and widthHeight
     * are measured from these.
     */
    private val vertexesAfterRotateAndScale: Array<Array<Coordinate?>?>
    /**
     * Offset added to every display-space value, equal to minus the smallest rotated vertex x and
     * y.
     */
    private val safeArea: Coordinate
    /**
     * Display-space outlines, shifted by safeArea so every vertex lies between 0 and the
     * widthHeight span on each axis.
     */
    var vertexes: Array<Array<Coordinate?>?>
    /**
     * Display-space panel centers, index-aligned with vertexes and positionData.
     */
    var coordinates: Array<Coordinate?>
    var center: Coordinate
    /**
     * Per-panel Data built from coordinates, with the orientation set to the panel's o plus the
     * global orientation. An entry is null where any input was missing.
     */
    var layout: Array<Data?>
    /**
     * Two values: the width and then the height of the rotated outlines' bounding box.
     */
    private val widthHeight: FloatArray
    /**
     * Rendered panels, or null when the bounding box has zero width or height. selectedBitmap is
     * drawn the same way from the selected drawables.
     */
    var bitmap: Bitmap?
    var selectedBitmap: Bitmap?

    init {
        // parser always returns an object; missing JSON sections become default model objects.
        panels = parser(json)
        // Must run before the two rotation steps, which dereference originalCenter.
        originalCenter = panels.panelLayout?.layout?.positionData?.let { getCenter(it) }
        coordinatesAfterRotateAndScale = coordinatesAfterRotateAndScale(panels)
        // Outlines are built around the raw positions and then rotated as a whole, so they stay
        // aligned with the rotated centers.
        originalVertexes = getVertex(panels)
        vertexesAfterRotateAndScale = vertexesAfterRotateAndScale(panels, originalVertexes)
        // safeArea needs the rotated outlines, and the three display conversions after it all
        // depend on it.
        safeArea = getSafeArea(vertexesAfterRotateAndScale)
        vertexes = getVertexesForDisplay(vertexesAfterRotateAndScale, safeArea)
        coordinates = getCoordinatesForDisplay(coordinatesAfterRotateAndScale, safeArea)
        center = getCenterForDisplay(originalCenter, safeArea)
        layout = getLayout(panels, coordinates)
        // widthHeight must be assigned before getBitmap and getSelectedBitmap, which read this
        // field rather than take it as a parameter.
        widthHeight = getWidthHeight(vertexesAfterRotateAndScale)
        bitmap = getBitmap(layout)
        selectedBitmap = getSelectedBitmap(layout)
    }

    @Serializable
    data class Coordinate(var x: Float, var y: Float)

    /**
     * Collects every non-null vertex x and y and returns their spans. For example, x from -120 to
     * 180 and y from -40 to 60 give [300, 100]. With no vertices the result is [0, 0], which makes
     * both bitmap builders return null.
     */
    private fun getWidthHeight(vertexes: Array<Array<Coordinate?>?>): FloatArray {
        val xs: ArrayList<Float> = ArrayList()
        val ys: ArrayList<Float> = ArrayList()
        for (vertex in vertexes) {
            if (vertex != null) {
                for (v in vertex) {
                    v?.let { xs.add(it.x) }
                    v?.let { ys.add(it.y) }
                }
            }

        }

        var minX = 0.0f
        var minY = 0.0f
        var maxX = 0.0f
        var maxY = 0.0f

        /**
         * Collections.min and max throw on an empty list, hence the guard.
         */
        if (xs.size > 0 && ys.size > 0) {
            minX = Collections.min(xs)
            minY = Collections.min(ys)
            maxX = Collections.max(xs)
            maxY = Collections.max(ys)
        }
        return floatArrayOf(maxX - minX, maxY - minY)
    }

    /**
     * Shifts each panel center by safeArea into a new array. Null entries stay null at the same
     * index, so alignment with positionData holds.
     */
    private fun getCoordinatesForDisplay(
        coordinates: Array<Coordinate?>,
        safeArea: Coordinate
    ): Array<Coordinate?> {
        val result = arrayOfNulls<Coordinate>(coordinates.size)
        for ((index, coordinate) in coordinates.withIndex()) {
            coordinate?.let {
                result[index] = Coordinate(
                    it.x + safeArea.x, it.y + safeArea.y
                )
            }
        }
        return result
    }

    /**
     * Copies each outline shifted by safeArea. Null rows and null vertices stay null, and a
     * non-null empty row becomes a new empty array.
     */
    private fun getVertexesForDisplay(
        vertexes: Array<Array<Coordinate?>?>,
        safeArea: Coordinate
    ): Array<Array<Coordinate?>?> {
        val result: Array<Array<Coordinate?>?> = arrayOfNulls(vertexes.size)
        for ((index, vertex) in vertexes.withIndex()) {
            if (vertex != null) {
                val tmp = arrayOfNulls<Coordinate?>(vertex.size)
                for ((v1Index, v1) in vertex.withIndex()) {
                    v1?.let {
                        tmp[v1Index] =
                            Coordinate(it.x + safeArea.x, it.y + safeArea.y)
                    }
                }
                result[index] = tmp
            }
        }

        return result
    }

    /**
     * Returns minus the smallest vertex x and y, so adding it moves the left-most vertex to x 0
     * and the lowest-y vertex to y 0. For example, a minimum x of -120 and a minimum y of -40 give
     * (120, 40).
     */
    private fun getSafeArea(vertexes: Array<Array<Coordinate?>?>): Coordinate {
        val xs: ArrayList<Float> = ArrayList()
        val ys: ArrayList<Float> = ArrayList()
        for (vertex in vertexes) {
            if (vertex != null) {
                for (v in vertex) {
                    v?.let { xs.add(it.x) }
                    v?.let { ys.add(it.y) }
                }
            }

        }

        var minX = 0.0f
        var minY = 0.0f
        // Collections.min throws on an empty list. With no vertices both minima stay 0, so there
        // is no shift.
        if (xs.size > 0 && ys.size > 0) {
            minX = Collections.min(xs)
            minY = Collections.min(ys)
        }
        return Coordinate(-minX, -minY)
    }

    /**
     * Builds the Panels model field by field with org.json opt getters, so a missing or mistyped
     * key yields that getter's default instead of throwing: 0 for optInt, false for optBoolean and
     * NaN for optDouble. Each absent section is still set to a default-constructed object.
     */
    private fun parser(json: String): Panels {
        val panels = Panels()

        // Throws JSONException when the string is not a JSON object; the constructor does not
        // catch it.
        val data = JSONObject(json)

        panels.name = data.optString("name")
        panels.serialNo = data.optString("serialNo")
        panels.manufacturer = data.optString("manufacturer")
        panels.firmwareVersion = data.optString("firmwareVersion")
        panels.hardwareVersion = data.optString("hardwareVersion")
        panels.model = data.optString("model")

        val effects = Effects()
        val effectsJson = data.optJSONObject("effects")
        if (effectsJson != null) {
            val effectsList = effectsJson.optJSONArray("effectsList")
            effectsList?.let {
                // Every element is cast to String, so a non-string entry throws
                // ClassCastException.
                val list = Array<String?>(it.length()) { index -> it[index] as String }
                effects.effectsList = list
            }
            effects.select = effectsJson.optString("select")
        }
        panels.effects = effects

        val panelLayout = PanelLayout()
        val panelLayoutJson = data.optJSONObject("panelLayout")
        if (panelLayoutJson != null) {
            var globalOrientation = GlobalOrientation()
            val globalOrientationJson = panelLayoutJson.optJSONObject("globalOrientation")
            if (globalOrientationJson != null) {
                // The read order is value, max, min, but the constructors take (value, min, max).
                // The same pattern repeats for brightness, ct, hue and sat.
                val value = globalOrientationJson.optInt("value")
                val maxValue = globalOrientationJson.optInt("max")
                val minValue = globalOrientationJson.optInt("min")
                globalOrientation = GlobalOrientation(value, minValue, maxValue)
            }
            panelLayout.globalOrientation = globalOrientation

            val layout = Layout()
            val layoutJson = panelLayoutJson.optJSONObject("layout")
            if (layoutJson != null) {
                layout.numPanels = layoutJson.optInt("numPanels")
                layout.sideLength = layoutJson.optInt("sideLength")
                val positionDataJson = layoutJson.optJSONArray("positionData")
                if (positionDataJson != null) {
                    // Indices follow the JSON array order, which every later per-panel array
                    // keeps. Each element must be a JSON object or the cast throws. x and y are
                    // read as integers and widened to Float.
                    val result: Array<Data?> = arrayOfNulls(positionDataJson.length())
                    for (index in 0 until positionDataJson.length()) {
                        val panelId = (positionDataJson[index] as JSONObject).optInt("panelId")
                        val x = (positionDataJson[index] as JSONObject).optInt("x").toFloat()
                        val y = (positionDataJson[index] as JSONObject).optInt("y").toFloat()
                        val o = (positionDataJson[index] as JSONObject).optInt("o")
                        val shapeType = (positionDataJson[index] as JSONObject).optInt("shapeType")
                        result[index] = Data(panelId, x, y, o, shapeType)
                    }
                    layout.positionData = result
                }
            }
            panelLayout.layout = layout
        }
        panels.panelLayout = panelLayout

        val state = State()
        val stateJson = data.optJSONObject("state")
        if (stateJson != null) {
            var brightness = Brightness()
            val brightnessJson = stateJson.optJSONObject("brightness")
            if (brightnessJson != null) {
                val value = brightnessJson.optInt("value")
                val maxValue = brightnessJson.optInt("max")
                val minValue = brightnessJson.optInt("min")
                brightness = Brightness(value, minValue, maxValue)
            }
            state.brightness = brightness
            state.colorMode = stateJson.optString("colorMode")
            val ctJson = stateJson.optJSONObject("ct")
            var ct = CT()
            if (ctJson != null) {
                val value = ctJson.optInt("value")
                val maxValue = ctJson.optInt("max")
                val minValue = ctJson.optInt("min")
                ct = CT(value, minValue, maxValue)
            }
            state.ct = ct
            val hueJson = stateJson.optJSONObject("hue")
            var hue = Hue()
            if (hueJson != null) {
                val value = hueJson.optInt("value")
                val maxValue = hueJson.optInt("max")
                val minValue = hueJson.optInt("min")
                hue = Hue(value, minValue, maxValue)
            }
            state.hue = hue
            val onJson = stateJson.optJSONObject("on")
            var on = ON()
            if (onJson != null) {
                val value = onJson.optBoolean("value")
                on = ON(value)
            }
            state.on = on
            val satJson = stateJson.optJSONObject("sat")
            var sat = Sat()
            if (satJson != null) {
                val value = satJson.optInt("value")
                val maxValue = satJson.optInt("max")
                val minValue = satJson.optInt("min")
                sat = Sat(value, minValue, maxValue)
            }
            state.sat = sat
        }
        panels.state = state

        val rhythm = Rhythm()
        val rhythmJson = data.optJSONObject("rhythm")
        if (rhythmJson != null) {
            rhythm.auxAvailable = rhythmJson.optBoolean("auxAvailable")
            rhythm.firmwareVersion = rhythmJson.optString("firmwareVersion")
            rhythm.hardwareVersion = rhythmJson.optString("hardwareVersion")
            rhythm.rhythmActive = rhythmJson.optBoolean("rhythmActive")
            rhythm.rhythmConnected = rhythmJson.optBoolean("rhythmConnected")
            rhythm.rhythmId = rhythmJson.optInt("rhythmId")
            rhythm.rhythmMode = rhythmJson.optInt("rhythmMode")
            val rhythmPosJson = rhythmJson.optJSONObject("rhythmPos")
            var rhythmPos = RhythmPos()
            if (rhythmPosJson != null) {
                // Unlike panel positions, rhythmPos keeps x and y as doubles.
                val x = rhythmPosJson.optDouble("x")
                val y = rhythmPosJson.optDouble("y")
                val o = rhythmPosJson.optInt("o")
                rhythmPos = RhythmPos(x, y, o)
            }
            rhythm.rhythmPos = rhythmPos
        }
        panels.rhythm = rhythm

        return panels
    }

    /**
     * Applies the same rotation and vertical mirror used for panel centers to each outline vertex,
     * pivoting on originalCenter. Returns an empty array when positionData or globalOrientation is
     * missing. A row that is null or empty on input comes out null, because a row is stored only
     * from inside its own vertex loop.
     */
    private fun vertexesAfterRotateAndScale(
        panels: Panels,
        vertexs: Array<Array<Coordinate?>?>
    ): Array<Array<Coordinate?>?> {

        if (panels.panelLayout?.layout?.positionData != null &&
            panels.panelLayout?.globalOrientation != null
        ) {
            // The rotation angle in degrees is the negated global orientation. The value must be
            // non-null here, or !! throws.
            val angle = -panels.panelLayout?.globalOrientation!!.value!!
            val rotatedVertexes = arrayOfNulls<Array<Coordinate?>?>(vertexs.size)
            for ((i, vertex) in vertexs.withIndex()) {
                val rotatedVertex =
                    arrayOfNulls<Coordinate?>(if (vertex != null) vertex.size else 0)
                vertex?.let {
                    for ((j, v) in vertex.withIndex()) {
                        // rotate around the original center by the negated global orientation
                        if (v != null && originalCenter != null) {
                            // Standard 2D rotation about the center. With orientation 90 the angle
                            // is -90, so cos is 0 and sin is -1. A vertex 10 units right of the
                            // center then moves to (cx, cy - 10) before the mirror.
                            val x: Float =
                                (cos(Math.toRadians(angle.toDouble())) * (v.x - originalCenter!!.x) -
                                        sin(Math.toRadians(angle.toDouble())) * (v.y - originalCenter!!.y) + originalCenter!!.x).toFloat()
                            val y: Float =
                                (cos(Math.toRadians(angle.toDouble())) * (v.y - originalCenter!!.y) +
                                        (sin(Math.toRadians(angle.toDouble())) * (v.x - originalCenter!!.x) + originalCenter!!.y)).toFloat()
                            rotatedVertex[j] = Coordinate(x, y)
                        }
                        // rows without any vertex stay null
                        rotatedVertexes[i] = rotatedVertex
                    }
                }
            }

            // mirror vertically around the original center
            val result = arrayOfNulls<Array<Coordinate?>?>(rotatedVertexes.size)
            for ((i, arr) in rotatedVertexes.withIndex()) {
                val mirroredVertex =
                    arrayOfNulls<Coordinate?>(if (arr != null) arr.size else 0)
                arr?.let {
                    for ((j, v) in arr.withIndex()) {
                        if (v != null && originalCenter != null) {
                            val x: Float = v.x
                            // Sets y to 2·cy − y, reflecting across the horizontal line through
                            // the center; x is unchanged. Continuing the example, (cx, cy − 10)
                            // becomes (cx, cy + 10).
                            val y: Float =
                                v.y - 2 * (v.y - originalCenter!!.y)
                            mirroredVertex[j] = Coordinate(x, y)
                        }
                        result[i] = mirroredVertex
                    }
                }
            }
            return result
        } else {
            // An empty result makes safeArea (0, 0) and widthHeight [0, 0].
            return arrayOfNulls(0)
        }
    }

    /**
     * Applies the rotation and mirror to each panel's raw x and y. Every positionData entry and
     * its x and y must be non-null, since !! throws. originalCenter is non-null here because init
     * sets it whenever positionData exists.
     */
    private fun coordinatesAfterRotateAndScale(panels: Panels): Array<Coordinate?> {
        if (panels.panelLayout?.layout?.positionData != null &&
            panels.panelLayout?.globalOrientation != null
        ) {
            val positionData = panels.panelLayout?.layout?.positionData!!
            val angle = -panels.panelLayout?.globalOrientation?.value!!
            val rotatedCoordinates = arrayOfNulls<Coordinate>(panels.panelLayout?.layout?.positionData!!.size)

            var i = 0;
            for (item in positionData) {
                // rotate around the original center by the negated global orientation
                val x: Float =
                    ((item!!.x!! - originalCenter!!.x) * cos(Math.toRadians(angle.toDouble())) -
                            (item.y!! - originalCenter!!.y) * sin(Math.toRadians(angle.toDouble())) +
                            originalCenter!!.x).toFloat()
                val y: Float =
                    ((item.y!! - originalCenter!!.y) * cos(Math.toRadians(angle.toDouble())) +
                            (item.x!! - originalCenter!!.x) * sin(Math.toRadians(angle.toDouble())) +
                            originalCenter!!.y).toFloat()
                rotatedCoordinates[i++] = Coordinate(x, y)
            }

            // mirror vertically around the original center
            val result = arrayOfNulls<Coordinate>(rotatedCoordinates.size)
            var index = 0
            for (coordinate in rotatedCoordinates) {
                val x: Float = coordinate!!.x
                // Mirror across the center line: with cy 30, a rotated y of 40 becomes 20.
                val y: Float = coordinate.y - 2 * (coordinate.y - originalCenter!!.y)
                result[index++] = Coordinate(x, y)
            }
            return result
        } else {
            return arrayOfNulls(0)
        }
    }

    /**
     * Like vertexes and coordinates, the center is shifted by safeArea. For example, center
     * (50,30) with safeArea (120,40) gives (170,70). If there is no center, the result is (0,0).
     */
    private fun getCenterForDisplay(
        originalCenter: Coordinate?,
        safeArea: Coordinate
    ): Coordinate {
        return originalCenter?.let {
            Coordinate(
                it.x + safeArea.x,
                it.y + safeArea.y
            )
        } ?: Coordinate(
            0.0F,
            0.0F
        )
    }

    /**
     * Pairs each display coordinate with the positionData entry at the same index. It keeps
     * panelId and shapeType and adds the global orientation to the panel's own o; for example, o
     * 60 with global orientation 30 gives 90. An entry stays null if the coordinate or any of
     * these values is null, and the bitmap builders skip null entries.
     */
    private fun getLayout(
        panels: Panels,
        coordinates: Array<Coordinate?>
    ): Array<Data?> {
        val result = arrayOfNulls<Data>(coordinates.size)
        // Read once. A missing global orientation leaves every entry null.
        val orientation: Int? = panels.panelLayout?.globalOrientation?.value
        for ((index, coordinate) in coordinates.withIndex()) {
            val o: Int? = panels.panelLayout?.layout?.positionData?.get(index)?.o
            val panelId: Int? = panels.panelLayout?.layout?.positionData?.get(index)?.panelId
            val shapeType: Int? = panels.panelLayout?.layout?.positionData?.get(index)?.shapeType
            if (coordinate != null && o != null && orientation != null && panelId != null
                && shapeType != null
            ) {
                result[index] = Data(
                    panelId, coordinate.x, coordinate.y,
                    o + orientation, shapeType
                )
            }
        }
        return result
    }

    /**
     * Builds one outline per positionData entry from its shape type, centered on the raw x and y.
     * Triangles get 3 vertices, squares 4 and hexagons 6. index advances in every branch, so each
     * row stays at its panel's position.
     */
    private fun getVertex(panels: Panels): Array<Array<Coordinate?>?> {
        if (panels.panelLayout?.layout?.positionData != null &&
            panels.panelLayout?.globalOrientation != null
        ) {
            val positionData = panels.panelLayout?.layout?.positionData!!
            val result = arrayOfNulls<Array<Coordinate?>?>(positionData.size)
            var index = 0
            for (item in panels.panelLayout?.layout?.positionData!!) {
                val x = item?.x
                val y = item?.y
                val o = item?.o
                when (item?.shapeType) {
                    TRIANGLE, TRIANGLE_SHAPES, MINI_TRIANGLE_SHAPES -> {
                        val vertexes = arrayOfNulls<Coordinate?>(3)
                        // In each triangle branch height is half of width (150/75, 67/33.5 or
                        // 134/67), with width serving as the side length.
                        var width = 150.0f
                        var height = 75.0f
                        if (item.shapeType == TRIANGLE) {
                            width = 150.0f
                            height = 75.0f
                        } else if (item.shapeType == MINI_TRIANGLE_SHAPES) {
                            width = 67.0f
                            height = 33.5f
                        } else if (item.shapeType == TRIANGLE_SHAPES) {
                            width = 134.0f
                            height = 67.0f
                        }
                        // For side length w, w/√3 is the distance from the centroid to a corner
                        // and (w/2)/√3 the distance to the opposite side. For TRIANGLE these are
                        // 150/√3 ≈ 86.60 and 75/√3 ≈ 43.30. With o 0 the corners are then (x−75,
                        // y−43.30), (x, y+86.60) and (x+75, y−43.30).
                        val yDivide =
                            height / sqrt(3.0).toFloat()
                        val xDivide =
                            width / sqrt(3.0).toFloat()
                        // triangles pointing up or down depending on the orientation
                        if (o!! % 120 == 0) {
                            vertexes[0] = Coordinate(
                                x!! - height, y!! - yDivide
                            )
                            vertexes[1] = Coordinate(x, y + xDivide)
                            vertexes[2] = Coordinate(
                                x + height, y - yDivide
                            )
                        } else {
                            vertexes[0] = Coordinate(
                                x!! - height, y!! + yDivide
                            )
                            vertexes[1] = Coordinate(x, y - xDivide)
                            vertexes[2] = Coordinate(
                                x + height, y + yDivide
                            )
                        }

                        result[index++] = vertexes
                    }

                    SQUARE, CONTROL_SQUARE_MASTER, CONTROL_SQUARE_PASSIVE -> {
                        val vertexes = arrayOfNulls<Coordinate?>(4)
                        // A 100 by 100 square centered on the panel position, listed corner by
                        // corner around the edge. The corners do not depend on o.
                        vertexes[0] = Coordinate(x!! - 50, y!! + 50)
                        vertexes[1] = Coordinate(x + 50, y + 50)
                        vertexes[2] = Coordinate(x + 50, y - 50)
                        vertexes[3] = Coordinate(x - 50, y - 50)

                        result[index++] = vertexes
                    }

                    HEXAGON_SHAPES -> {
                        val vertexes = arrayOfNulls<Coordinate?>(6)
                        // Corners lie on a circle of radius 67 every 60 degrees starting at angle
                        // 0. The outline therefore spans x ± 67 and about y ± 58.02 (67·sin 60°).
                        // o is not used.
                        val width = 67.0
                        vertexes[0] = Coordinate(
                            (x!! + cos(Math.toRadians(0.0)) * width).toFloat(),
                            (y!! + sin(Math.toRadians(0.0)) * width).toFloat()
                        )
                        vertexes[1] = Coordinate(
                            (x + cos(Math.toRadians(60.0)) * width).toFloat(),
                            (y + sin(Math.toRadians(60.0)) * width).toFloat()
                        )
                        vertexes[2] = Coordinate(
                            (x + cos(Math.toRadians(120.0)) * width).toFloat(),
                            (y + sin(Math.toRadians(120.0)) * width).toFloat()
                        )
                        vertexes[3] = Coordinate(
                            (x + cos(Math.toRadians(180.0)) * width).toFloat(),
                            (y + sin(Math.toRadians(180.0)) * width).toFloat()
                        )
                        vertexes[4] = Coordinate(
                            (x + cos(Math.toRadians(240.0)) * width).toFloat(),
                            (y + sin(Math.toRadians(240.0)) * width).toFloat()
                        )
                        vertexes[5] = Coordinate(
                            (x + cos(Math.toRadians(300.0)) * width).toFloat(),
                            (y + sin(Math.toRadians(300.0)) * width).toFloat()
                        )

                        result[index++] = vertexes
                    }

                    else -> {
                        // missing panels keep a null entry
                        if (item != null) {
                            // Unknown shape types get an empty row instead, which the rotate step
                            // later turns into null.
                            result[index] = arrayOfNulls(0)
                        }
                        index++
                    }
                }

            }
            return result
        } else {
            return arrayOfNulls(0)
        }

    }

    /**
     * Arithmetic mean of all x and y values, summed into one mutable Coordinate. For example,
     * positions (0,0), (100,0) and (50,90) give (50,30). Every entry and its x and y must be
     * non-null, or !! throws.
     */
    private fun getCenter(points: Array<Data?>): Coordinate {
        val coordinate = Coordinate(0.0F, 0.0F)
        for (item in points) {
            coordinate.x += item?.x!!
            coordinate.y += item.y!!
        }
        coordinate.x /= points.size
        coordinate.y /= points.size
        return coordinate
    }

    /**
     * Draws each layout entry's shape image onto one transparent ARGB_8888 bitmap sized to
     * widthHeight. Each drawable is decoded, scaled to a fixed size, placed by a per-shape offset
     * from the panel's display position and rotated about that position. Null entries are skipped,
     * and unknown shape types use a fallback image.
     */
    private fun getBitmap(
        layout: Array<Data?>
    ): Bitmap? {

        val paint: Paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.RED
        paint.strokeWidth = 5F
        // ceil rounds fractional spans up, so 300.2 gives 301. A zero span, as when there are no
        // vertices, returns null before any bitmap is allocated.
        val width: Int = ceil(widthHeight[0].toDouble()).toInt()
        val height: Int = ceil(widthHeight[1].toDouble()).toInt()
        if (width == 0 || height == 0) {
            return null
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // Clears no flags and sets anti-aliasing and bitmap filtering on every draw through a
        // canvas that uses it.
        val pcd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        c.drawFilter = pcd
        for (item in layout) {
            var tmpBitmap: Bitmap?
            var offsetX = 0.0f
            var offsetY = 0.0f

            if (item != null) {
                when (item.shapeType) {
                    TRIANGLE -> {
                        // The TRIANGLE image is scaled to 146 by 146 and offset by half that size,
                        // which puts its center on the panel position.
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.aurora_down
                            ), 146, 146, true
                        )
                        offsetX = -73.0F
                        offsetY = -73.0F
                    }
                    SQUARE -> {
                        // Square types share the 98 by 98 size and the −49 offsets, centering the
                        // image on the panel position.
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.canvas_panel
                            ), 98, 98, true
                        )
                        offsetX = -49.0F
                        offsetY = -49.0F
                    }
                    CONTROL_SQUARE_MASTER -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.canvas_controller
                            ), 98, 98, true
                        )
                        offsetX = -49.0F
                        offsetY = -49.0F
                    }
                    CONTROL_SQUARE_PASSIVE -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.canvas_controller
                            ), 98, 98, true
                        )
                        offsetY = -49.0F
                        offsetX = -49.0F
                    }
                    HEXAGON_SHAPES -> {
                        // The hexagon image is 134 wide, twice the radius 67, and floor(√3·67) =
                        // 116 tall. Offsets of −67 and about −58.02 put its center on the panel
                        // position.
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.shapes_hexagon
                            ), 134, sqrt(3.0).times(67).toInt(), true
                        )
                        offsetY = (-sqrt(3.0) / 2 * 67).toFloat()
                        offsetX = -67F
                    }
                    TRIANGLE_SHAPES -> {
                        // Scaled to width 134 and height floor(134·sin 60°) = 116. offsetX −67
                        // centers it horizontally. offsetY ≈ −38.68 is 134·√3/6, one third of the
                        // triangle's height, so the panel position sits a third of the way down
                        // from the image's top edge.
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.shapes_triangle
                            ), 134, (134 * sin(Math.toRadians(60.0))).toInt(), true
                        )
                        offsetY = (-sqrt(3.0) / 6 * 134).toFloat()
                        offsetX = -67F
                    }
                    MINI_TRIANGLE_SHAPES -> {

                        // Same placement at half scale: 67 by floor(58.02) = 58, with offsets
                        // −33.5 and about −19.34.
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.shapes_mini_triangle
                            ), 67, (67 * sin(Math.toRadians(60.0))).toInt(), true
                        )
                        offsetY = (-sqrt(3.0) / 6 * 67).toFloat()
                        offsetX = -33.5F
                    }
                    else -> {
                        // Fallback for unknown shape types: 130 by 130 with zero offset, so the
                        // image's top-left corner sits on the panel position.
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.unsupport_device
                            ), 130, 130, true
                        )
                        offsetX = 0.0F
                        offsetY = 0.0F
                    }
                }
            } else {
                // Null layout entries, which come from missing fields, produce no drawing.
                continue
            }
            // record the shape into a picture and draw it onto the result bitmap
            val picture = Picture()
            val pictureCanvas = picture.beginRecording(width, height)
            pictureCanvas.drawFilter = pcd

            val pictureShape = Picture()
            val pictureShapeCanvas = pictureShape.beginRecording(tmpBitmap!!.width, tmpBitmap!!.height)
            pictureShapeCanvas.drawFilter = pcd
            val matrix = Matrix()
            // After this translate, the image's top-left is at the panel position plus the offset.
            // The pivot (−offsetX, −offsetY) in translated space is therefore the panel position
            // itself.
            pictureShapeCanvas.translate(item.x!! + offsetX, item.y!! + offsetY)
            val rotate = item.o!!
            // Square types rotate by the layout orientation as it is. Every other type, including
            // the fallback image, rotates by that orientation minus 180 degrees.
            if (item.shapeType == CONTROL_SQUARE_MASTER || item.shapeType == CONTROL_SQUARE_PASSIVE || item.shapeType == SQUARE) {
                pictureShapeCanvas.rotate(rotate.toFloat(), -offsetX, -offsetY)
            } else {
                pictureShapeCanvas.rotate(rotate.toFloat() - 180, -offsetX, -offsetY)
            }
            // An identity Matrix draws the image at the translated origin, since the scaled bitmap
            // already has its final size.
            pictureShapeCanvas.drawBitmap(tmpBitmap!!, matrix, paint)
            pictureShape.endRecording()
            // The shape picture is replayed into a picture the size of the output, and that
            // picture is then replayed onto the bitmap canvas.
            pictureCanvas.drawPicture(pictureShape)
            c.drawPicture(picture)
        }


        return bitmap
    }

    /**
     * Same drawing as getBitmap, but with the selected variant of each drawable; unknown shapes
     * reuse the same fallback. Sizes, offsets and rotation are identical, so both bitmaps have the
     * same dimensions and each panel sits at the same pixels in both. A change to placement in one
     * builder needs the same change in the other.
     */
    private fun getSelectedBitmap(
        layout: Array<Data?>
    ): Bitmap? {

        val paint: Paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.color = Color.RED
        paint.strokeWidth = 5F
        // Reads the widthHeight field, so init must have assigned it first. A zero span returns
        // null.
        val width: Int = ceil(widthHeight[0].toDouble()).toInt()
        val height: Int = ceil(widthHeight[1].toDouble()).toInt()
        if (width == 0 || height == 0) {
            return null
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        val pcd = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        c.drawFilter = pcd
        for (item in layout) {
            var tmpBitmap: Bitmap?
            var offsetX = 0.0f
            var offsetY = 0.0f

            if (item != null) {
                when (item.shapeType) {
                    TRIANGLE -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.aurora_down_selected
                            ), 146, 146, true
                        )
                        offsetX = -73.0F
                        offsetY = -73.0F
                    }
                    SQUARE -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.canvas_panel_selected
                            ), 98, 98, true
                        )
                        offsetX = -49.0F
                        offsetY = -49.0F
                    }
                    CONTROL_SQUARE_MASTER -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.canvas_controller_selected
                            ), 98, 98, true
                        )
                        offsetX = -49.0F
                        offsetY = -49.0F
                    }
                    CONTROL_SQUARE_PASSIVE -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.canvas_controller_selected
                            ), 98, 98, true
                        )
                        offsetY = -49.0F
                        offsetX = -49.0F
                    }
                    HEXAGON_SHAPES -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.shapes_hexagon_selected
                            ), 134, sqrt(3.0).times(67).toInt(), true
                        )
                        offsetY = (-sqrt(3.0) / 2 * 67).toFloat()
                        offsetX = -67F
                    }
                    TRIANGLE_SHAPES -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.shapes_triangle_selected
                            ), 134, (134 * sin(Math.toRadians(60.0))).toInt(), true
                        )
                        offsetY = (-sqrt(3.0) / 6 * 134).toFloat()
                        offsetX = -67F
                    }
                    MINI_TRIANGLE_SHAPES -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.shapes_mini_triangle_selected
                            ), 67, (67 * sin(Math.toRadians(60.0))).toInt(), true
                        )
                        offsetY = (-sqrt(3.0) / 6 * 67).toFloat()
                        offsetX = -33.5F
                    }
                    else -> {
                        tmpBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeResource(
                                context.resources,
                                R.drawable.unsupport_device
                            ), 130, 130, true
                        )
                        offsetX = 0.0F
                        offsetY = 0.0F
                    }
                }
            } else {
                continue
            }
            // record the shape into a picture and draw it onto the result bitmap
            val picture = Picture()
            val pictureCanvas = picture.beginRecording(width, height)
            pictureCanvas.drawFilter = pcd

            val pictureShape = Picture()
            val pictureShapeCanvas =
                pictureShape.beginRecording(tmpBitmap!!.width, tmpBitmap!!.height)
            pictureShapeCanvas.drawFilter = pcd
            val matrix = Matrix()
            // Same translate, pivot and 180-degree rule as in getBitmap.
            pictureShapeCanvas.translate(item.x!! + offsetX, item.y!! + offsetY)
            val rotate = item.o!!
            if (item.shapeType == CONTROL_SQUARE_MASTER || item.shapeType == CONTROL_SQUARE_PASSIVE || item.shapeType == SQUARE) {
                pictureShapeCanvas.rotate(rotate.toFloat(), -offsetX, -offsetY)
            } else {
                pictureShapeCanvas.rotate(rotate.toFloat() - 180, -offsetX, -offsetY)
            }
            pictureShapeCanvas.drawBitmap(tmpBitmap!!, matrix, paint)
            pictureShape.endRecording()
            pictureCanvas.drawPicture(pictureShape)
            c.drawPicture(picture)
        }


        return bitmap
    }
}
