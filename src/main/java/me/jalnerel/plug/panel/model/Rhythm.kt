package me.jalnerel.plug.panel.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts missing keys: the connected and active flags
 * become false, everything else null.
 */
@Serializable
data class Rhythm(
    var rhythmConnected: Boolean? = false, // a Rhythm module is connected.
    var rhythmActive: Boolean? = false, // the Rhythm module is active.
    var rhythmId: Int? = null,
    var hardwareVersion: String? = null, // Rhythm hardware version.
    var firmwareVersion: String? = null, // Rhythm firmware version.
    var auxAvailable: Boolean? = null, // Aux input available.
    var rhythmMode: Int? = null,
    var rhythmPos: RhythmPos? = null // Rhythm position.
)
