package me.jalnerel.screenmirror.model

/**
 * The update server's answer to api/v1/version/asm.
 */
data class Update(
    var required: Boolean? = null,
    var version: String? = null,
    var description: String? = null,
    var url: String? = null
)
