/*
 * Serializable holder for a device's address, HTTP and UDP ports, token and layout string; the
 * SerializedName keys keep its JSON form fixed if properties are renamed.
 */
package me.jalnerel.screenmirror.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DeviceSP : Serializable {
    @SerializedName("ipAddr")
    var ipAddr: String? = null

    @SerializedName("httpPort")
    var httpPort: Int = 0

    @SerializedName("udpPort")
    var udpPort: Int = 0

    @SerializedName("token")
    var token: String? = null

    @SerializedName("layoutString")
    var layoutString: String? = null

    /**
     * Ports start at 0 and strings at null.
     */
    constructor()

    constructor(
        ipAddr: String?,
        httpPort: Int,
        udpPort: Int,
        token: String?,
        layoutString: String?
    ) : this() {
        this.ipAddr = ipAddr
        this.httpPort = httpPort
        this.udpPort = udpPort
        this.token = token
        this.layoutString = layoutString
    }

}
