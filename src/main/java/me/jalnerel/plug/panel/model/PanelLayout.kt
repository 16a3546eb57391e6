/*
 * Serializable holder pairing an optional global orientation with an optional layout, both
 * defaulting to null.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class PanelLayout(
    var globalOrientation: GlobalOrientation? = null,
    var layout: Layout? = null,
)
