/*
 * Groups integer shape-type codes and per-shape side lengths, with some heights computed from
 * those side lengths when the class loads.
 */
package me.jalnerel.plug.panel.model

class PanelsParameters {
    companion object {
        // Shape types
        const val TRIANGLE = 0

        const val RHYTHM = 1

        const val SQUARE = 2

        const val CONTROL_SQUARE_MASTER = 3

        const val CONTROL_SQUARE_PASSIVE = 4

        /**
         * Triangle Mini
         */
        const val MINI_TRIANGLE_SHAPES = 9

        const val MINI_TRIANGLE_SHAPES_SIDE_LENGTH = 67

        @JvmField val MINI_TRIANGLE_SHAPES_HEIGHT: Int =
            Math.sin(Math.toRadians(60.0)).times(MINI_TRIANGLE_SHAPES_SIDE_LENGTH).toInt()

        /**
         * Shapes
         */
        const val HEXAGON_SHAPES = 7

        const val HEXAGON_SHAPES_SIDE_LENGTH = 67

        /**
         * √3 × 67 ≈ 116.05 truncates to 116, the flat-to-flat span of a regular hexagon.
         */
        @JvmField val HEXAGON_SHAPES_HEIGHT: Int =
            Math.sqrt(3.0).times(HEXAGON_SHAPES_SIDE_LENGTH).toInt()

        /**
         * Twice the side length, the corner-to-corner span.
         */
        const val HEXAGON_SHAPES_WIDTH = 134

        const val TRIANGLE_SHAPES = 8

        const val TRIANGLE_SHAPES_SIDE_LENGTH = 134

        @JvmField val TRIANGLE_SHAPES_HEIGHT: Int =
            Math.sin(Math.toRadians(60.0)).times(TRIANGLE_SHAPES_SIDE_LENGTH).toInt()

        const val SHAPES_CONTROLLER = 12

        /**
         * Triangle
         */
        const val TRIANGLE_SIDE_LENGTH = 150

        /**
         * 150 × sin 60° ≈ 129.9 is truncated down to 129, not rounded.
         */
        @JvmField val TRIANGLE_HEIGHT: Int =
            Math.sin(Math.toRadians(60.0)).times(TRIANGLE_SIDE_LENGTH).toInt()

        /**
         * Square
         */
        const val SQUARE_SIDE_LENGTH = 100

        /**
         * Control Squares
         */
        const val CONTROL_SQUARE_MASTER_SIDE_LENGTH = 100

        const val CONTROL_SQUARE_PASSIVE_SIDE_LENGTH = 100
    }
}
