/*
 * Holds one panel's position and shape type, and for each known shape type computes once, in the
 * constructor, the offset from the position to the shape's centroid. The companion object supplies
 * the side lengths, derived heights and integer shape type codes the constructor switches on.
 * Offsets use BigDecimal arithmetic and end as negative floats; types without a branch keep a zero
 * offset.
 */
package me.jalnerel.screenmirror.model

import java.math.BigDecimal

class PositionData {
    private var panelId = 0
    var x = 0.0
    var y = 0.0
    var o = 0
    var shapeType = 0

    // offset of the shape's centroid, set per shape type
    private var centroidX: Float = 0f
    private var centroidY: Float = 0f


    /**
     * Leaves every field at zero, so shapeType 0 and no centroid offset.
     */
    constructor()


    constructor(panelId: Int, x: Double, y: Double, o: Int, shapeType: Int) {
        this.panelId = panelId;
        this.x = x;
        this.y = y;
        this.o = o;
        this.shapeType = shapeType;
        // Only shape types 2, 3, 4, 7, 8 and 9 set an offset; 0, 1, 12 or an unknown code leave
        // both at 0.
        when (this.shapeType) {
            CONTROL_SQUARE_MASTER -> {
                // divide with a rounding mode keeps the dividend's scale of 0, so -100 / 2 gives
                // -50 exactly; an odd side would round, e.g. -67 / 2 to -33.
                this.centroidX = BigDecimal.valueOf(
                    -CONTROL_SQUARE_MASTER_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
                this.centroidY = BigDecimal.valueOf(
                    -CONTROL_SQUARE_MASTER_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
            }
            CONTROL_SQUARE_PASSIVE -> {
                this.centroidX = BigDecimal.valueOf(
                    -CONTROL_SQUARE_PASSIVE_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
                this.centroidY = BigDecimal.valueOf(
                    -CONTROL_SQUARE_PASSIVE_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
            }
            SQUARE -> {
                this.centroidX = BigDecimal.valueOf(
                    -SQUARE_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
                this.centroidY = BigDecimal.valueOf(
                    -SQUARE_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
            }
            HEXAGON_SHAPES -> {
                // X is minus the side, -67; Y is minus sqrt(3)/2 times the side, about -58.02,
                // half the hexagon's height.
                this.centroidX = -HEXAGON_SHAPES_SIDE_LENGTH.toFloat();
                this.centroidY = BigDecimal.valueOf(Math.sqrt(3.0))
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .negate()
                    .multiply(BigDecimal.valueOf(HEXAGON_SHAPES_SIDE_LENGTH.toLong())).toFloat();
            }
            TRIANGLE_SHAPES -> {
                this.centroidX = BigDecimal.valueOf(
                    -TRIANGLE_SHAPES_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_DOWN)
                    .toFloat()
                // Y is minus sqrt(3)/6 times the side, a third of the triangle's height: 134 gives
                // about -38.68; dividing by 6 rounds at the 16-digit scale of sqrt(3).
                this.centroidY = BigDecimal.valueOf(Math.sqrt(3.0))
                    .divide(BigDecimal.valueOf(6), BigDecimal.ROUND_HALF_DOWN)
                    .multiply(BigDecimal.valueOf(TRIANGLE_SHAPES_SIDE_LENGTH.toLong()))
                    .negate().toFloat()
            }
            MINI_TRIANGLE_SHAPES -> {
                // An exact divide: -67 / 2 = -33.5.
                this.centroidX = BigDecimal.valueOf(
                    -MINI_TRIANGLE_SHAPES_SIDE_LENGTH.toLong()
                )
                    .divide(BigDecimal.valueOf(2))
                    .toFloat()
                // Same rule as above: a side of 67 gives about -19.34.
                this.centroidY = BigDecimal.valueOf(Math.sqrt(3.0))
                    .divide(BigDecimal.valueOf(6), BigDecimal.ROUND_HALF_DOWN)
                    .multiply(BigDecimal.valueOf(MINI_TRIANGLE_SHAPES_SIDE_LENGTH.toLong()))
                    .negate().toFloat()
            }
        }
    }


    companion object {
        // constant value
        const val TRIANGLE_SIDE_LENGTH = 150 // triangle
        /**
         * sin 60° times 150 is about 129.9; toInt truncates it to 129.
         */
        @JvmField
        val TRIANGLE_HEIGHT =
            BigDecimal.valueOf(Math.sin(Math.toRadians(60.0)))
                .multiply(BigDecimal.valueOf(TRIANGLE_SIDE_LENGTH.toLong())).toInt()
        const val SQUARE_SIDE_LENGTH = 100 //square

        const val HEXAGON_SHAPES_SIDE_LENGTH = 67
        const val HEXAGON_SHAPES_WIDTH = HEXAGON_SHAPES_SIDE_LENGTH * 2
        /**
         * sqrt(3) times 67 is about 116.05, truncated to 116; the width is twice the side, 134.
         */
        @JvmField
        val HEXAGON_SHAPES_HEIGHT =
            BigDecimal.valueOf(Math.sqrt(3.0))
                .multiply(BigDecimal.valueOf(HEXAGON_SHAPES_SIDE_LENGTH.toLong()))
                .toInt()

        const val TRIANGLE_SHAPES_SIDE_LENGTH = 134
        /**
         * About 0.866 times 134, roughly 116.05, truncated to 116.
         */
        @JvmField
        val TRIANGLE_SHAPES_HEIGHT =
            BigDecimal.valueOf(Math.sin(Math.toRadians(60.0)))
                .multiply(BigDecimal.valueOf(TRIANGLE_SHAPES_SIDE_LENGTH.toLong())).toInt()

        const val MINI_TRIANGLE_SHAPES_SIDE_LENGTH = 67
        /**
         * About 0.866 times 67, roughly 58.02, truncated to 58.
         */
        @JvmField
        val MINI_TRIANGLE_SHAPES_HEIGHT =
            BigDecimal.valueOf(Math.sin(Math.toRadians(60.0)))
                .multiply(BigDecimal.valueOf(MINI_TRIANGLE_SHAPES_SIDE_LENGTH.toLong())).toInt()

        const val CONTROL_SQUARE_MASTER_SIDE_LENGTH = 100 // square ControlMaster
        const val CONTROL_SQUARE_PASSIVE_SIDE_LENGTH = 100 // square ControlPassive
        /**
         * Shape type codes stored in shapeType and matched by the constructor's when.
         */
        const val TRIANGLE = 0
        const val RHYTHM = 1
        const val SQUARE = 2
        const val CONTROL_SQUARE_MASTER = 3
        const val CONTROL_SQUARE_PASSIVE = 4
        const val HEXAGON_SHAPES = 7
        const val TRIANGLE_SHAPES = 8
        const val MINI_TRIANGLE_SHAPES = 9
        const val SHAPES_CONTROLLER = 12


    }

}
