/*
 * Gives static helpers that read device facts: screen size from the context's display metrics, an
 * identifier chosen by API level, and Build constants such as manufacturer and model. Nothing is
 * cached, so each call reads the current value, and ReportUtils uses these to describe the device
 * in reports.
 */
package me.jalnerel.screenmirror.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

class DeviceInfoUtils {
    companion object {

        @JvmStatic
        fun getDeviceWidth(context: Context): Int? {
            return context.resources.displayMetrics.widthPixels
        }

        @JvmStatic
        fun getDeviceHeight(context: Context): Int? {
            return context.resources.displayMetrics.heightPixels
        }

        @JvmStatic
        fun getDeviceId(context: Context): String {
            val deviceId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                if (tm.deviceId != null) {
                    tm.deviceId
                } else {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }
            }
            return deviceId
        }

        @JvmStatic
        fun getDeviceManufacturer(): String? {
            return Build.MANUFACTURER
        }

        @JvmStatic
        fun getDeviceProduct(): String? {
            return Build.PRODUCT
        }

        @JvmStatic
        fun getDeviceBrand(): String? {
            return Build.BRAND
        }

        @JvmStatic
        fun getDeviceModel(): String? {
            return Build.MODEL
        }

        @JvmStatic
        fun getDeviceBoard(): String? {
            return Build.BOARD
        }

        @JvmStatic
        fun getDeviceDevice(): String? {
            return Build.DEVICE
        }

        @JvmStatic
        fun getDeviceFingerprint(): String? {
            return Build.FINGERPRINT
        }


    }
}
