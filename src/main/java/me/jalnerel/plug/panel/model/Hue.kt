/*
 * Serializable holder for nullable integer value, min and max fields, each defaulting to null.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class Hue (
    var value: Int? = null,
    var min: Int? = null,
    var max: Int? = null
)
