/*
 * Serializable nullable value with optional min and max bounds.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class CT (
    var value    : Int? = null,
    var min      : Int? = null,
    var max      : Int? = null
)
