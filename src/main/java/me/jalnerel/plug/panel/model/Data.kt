/*
 * Serializable panel record whose fields all default to null when absent.
 */
package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

@Serializable
data class Data(var panelId: Int? = null, var x: Float? = null, var y: Float? = null, var o: Int? = null, var shapeType: Int? = null)
