/*
 * Serializable holder for a nullable integer value with min and max bounds, each defaulting to
 * null.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class GlobalOrientation (
    var value: Int? = null,
    var min: Int? = null,
    var max: Int? = null
)
