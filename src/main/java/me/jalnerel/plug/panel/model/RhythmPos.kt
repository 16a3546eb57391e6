/*
 * Serializable holder for x, y and o, all nullable and defaulting to null.
 */
package me.jalnerel.plug.panel.model

@kotlinx.serialization.Serializable
data class RhythmPos (
    var x : Double? = null,
    var y : Double? = null,
    var o : Int? = null
)
