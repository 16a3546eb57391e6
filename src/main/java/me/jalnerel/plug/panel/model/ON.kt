package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

/**
 * The value defaults to null, so JSON lacking the key still decodes.
 */
@Serializable
data class ON(var value: Boolean? = null)
