/*
 * Mutable data class that groups optional state values for kotlinx serialization.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

/**
 * Null defaults make every field optional when decoding.
 */
@Serializable
data class State(
    var brightness: Brightness? = null,
    var colorMode: String? = null,
    var ct: CT? = null,
    var hue: Hue? = null,
    var on: ON? = null,
    var sat: Sat? = null
)
