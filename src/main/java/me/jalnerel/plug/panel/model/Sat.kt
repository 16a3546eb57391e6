/*
 * Serializable holder for value, min and max; nothing keeps value within min and max.
 */
package me.jalnerel.plug.panel.model

@kotlinx.serialization.Serializable
data class Sat (
    var value : Int? = null,
    var min : Int? = null,
    var max : Int? = null
)
