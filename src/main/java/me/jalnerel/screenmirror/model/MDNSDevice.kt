/*
 * Parcelable description of a discovered device: name, model, IP, port and ID. writeToParcel and
 * the Parcel constructor must keep the same field order, and CREATOR rebuilds instances through
 * that constructor.
 */
package me.jalnerel.screenmirror.model

import android.os.Parcel
import android.os.Parcelable

class MDNSDevice : Parcelable {

    var deviceName: String?

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceName)
        parcel.writeString(deviceModel)
        parcel.writeString(deviceIP)
        // writeValue lets a null port cross the parcel; the reader casts with as?, so a null comes
        // back as null.
        parcel.writeValue(devicePort)
        parcel.writeString(deviceID)
    }

    var deviceModel: String?

    var deviceIP: String? = ""

    /**
     * 80 stays only after the no-arg constructor; every other constructor assigns the port.
     */
    var devicePort: Int? = 80

    var deviceID: String?

    constructor() {
        this.deviceName = null
        this.deviceModel = null
        this.deviceID = null
    }

    constructor(parcel: Parcel) : this() {
        deviceName = parcel.readString()
        deviceModel = parcel.readString()
        deviceIP = parcel.readString()
        devicePort = parcel.readValue(Int::class.java.classLoader) as? Int
        deviceID = parcel.readString()
    }

    constructor(
        name: String?, ip: String?,
        port: Int?, id: String?, model: String?
    ) {
        this.deviceID = id
        this.deviceIP = ip
        this.deviceModel = model
        this.deviceName = name
        this.devicePort = port
    }

    /**
     * Device known only by IP, with port fixed at 16021 and no name, model or ID.
     */
    constructor(ip: String) {
        devicePort = 16021
        this.deviceIP = ip
        this.deviceName = null
        this.deviceModel = null
        this.deviceID = null
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MDNSDevice> {
        override fun createFromParcel(parcel: Parcel): MDNSDevice {
            return MDNSDevice(parcel)
        }

        override fun newArray(size: Int): Array<MDNSDevice?> {
            return arrayOfNulls(size)
        }
    }
}
