/*
 * Kotlinx-serializable record whose fields all default to null, so absent keys decode.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class Layout(
    var numPanels: Int? = null,
    var sideLength: Int? = null,
    var positionData: Array<Data?>? = null
)
