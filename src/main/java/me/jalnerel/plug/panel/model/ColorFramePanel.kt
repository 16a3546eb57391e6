/*
 * Holds one panel's ID, RGB color, transition time and raw centroid, and maps that centroid into
 * display space. The ColorFramePanel methods fill the fields. Then convertXY mirrors, rotates,
 * scales and offsets the centroid and derives a clipped pixel square from it, while offsetXY only
 * shifts it.
 */
package me.jalnerel.plug.panel.model

class ColorFramePanel {
    var panelID = 0
    var colorB = 0
    var colorG = 0
    var colorR = 0
    var transTime = 0
    private var centroidY = 0.0
    private var centroidX = 0.0
    private var centroidYForDisplay = 0.0
    private var centroidXForDisplay = 0.0
    private var shapeType = 0
    private var mSideLengthForDisplay = 0
    private var pixelRange: IntArray? = null
    private var orientation = 0

    /**
     * An ordinary method, not a constructor; it zeroes color and transition time and forwards the
     * other arguments in the order the other overload expects.
     */
    fun ColorFramePanel(
        _panelID: Int,
        shapeType: Int,
        sideNumber: Int,
        x: Int,
        y: Int,
        o: Int,
        sideLength: Int
    ) {
        ColorFramePanel(_panelID, 0, 0, 0, 0, sideNumber, x, y, o, sideLength, shapeType)
    }

    fun ColorFramePanel(
        _panelID: Int,
        _colorR: Int,
        _colorG: Int,
        _colorB: Int,
        _transTime: Int,
        sideNumber: Int,
        x: Int,
        y: Int,
        o: Int,
        sideLength: Int,
        shapeType: Int
    ) {
        panelID = _panelID
        colorB = _colorB
        colorG = _colorG
        colorR = _colorR
        transTime = _transTime
        centroidY = y.toDouble()
        centroidX = x.toDouble()
        orientation = o
        this.shapeType = shapeType
    }

    /**
     * Shifts the raw centroid in place and copies it unscaled to the display centroid.
     */
    private fun offsetXY(xOffset: Int, yOffset: Int) {
        centroidX += xOffset.toDouble()
        centroidY += yOffset.toDouble()
        centroidXForDisplay = centroidX
        centroidYForDisplay = centroidY
    }

    private fun convertXY(
        reverseX: Boolean,
        reverseY: Boolean,
        angle: Int,
        xOffset: Int,
        yOffset: Int,
        scale: Double,
        width: Int,
        height: Int
    ) {
        // Mirrors, rotates by angle degrees, scales, then offsets; e.g. centroid (10,0), angle 90,
        // scale 2, offsets (5,5) gives display (5,25).
        val radian = Math.toRadians(angle.toDouble())
        val xSign = if (reverseX) -1 else 1
        val ySign = if (reverseY) -1 else 1
        val tempX = centroidX * xSign
        val tempY = centroidY * ySign

        centroidXForDisplay =
            (Math.cos(radian) * tempX - Math.sin(radian) * tempY) * scale + xOffset
        centroidYForDisplay =
            (Math.cos(radian) * tempY + Math.sin(radian) * tempX) * scale + yOffset

        // Must follow the display centroid update, since the rectangle is built from it.
        pixelRange = getPixelRangeXYWH(width, height)
    }

    /**
     * Returns x, y, w, h of a square of side sqrt(2) times the display side length, centred on the
     * display centroid and clipped to the frame, plus the unclipped side.
     */
    private fun getPixelRangeXYWH(width: Int, height: Int): IntArray? {
        val rawSize = Math.sqrt(2.0) * mSideLengthForDisplay
        val rectLx = centroidXForDisplay - rawSize / 2
        val rectLy = centroidYForDisplay - rawSize / 2

        var x = rectLx.toInt()
        var y = rectLy.toInt()
        var w = rawSize.toInt()
        var h = w
        // Left or top overhang shrinks the size; e.g. x=-3, w=10 becomes x=0, w=7.
        if (x < 0) {
            w += x
            x = 0
        }
        if (y < 0) {
            h += y
            y = 0
        }
        if (x + w > width) {
            w -= x + w - width
        }
        if (y + h > height) {
            h -= y + h - height
        }
        // Squares wholly outside the frame end with zero width or height.
        if (w < 0) w = 0
        if (h < 0) h = 0

        val size = rawSize.toInt()

        val xywh = IntArray(5)
        xywh[0] = x
        xywh[1] = y
        xywh[2] = w
        xywh[3] = h
        xywh[4] = size

        return xywh
    }


}
