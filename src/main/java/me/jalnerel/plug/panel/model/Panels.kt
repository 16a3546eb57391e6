/*
 * Holds a panel device's identifying fields and its nested effects, layout, rhythm and state as
 * one serializable record; absent fields decode to null.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class Panels(
    var name: String? = null,
    var serialNo: String? = null,
    var manufacturer: String? = null,
    var firmwareVersion: String? = null,
    var hardwareVersion: String? = null,
    var model: String? = null,
    var effects: Effects? = null,
    var panelLayout: PanelLayout? = null,
    var rhythm: Rhythm? = null,
    var state: State? = null,
)
