package me.jalnerel.screenmirror.util

import android.util.Base64
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Objects are stored as Base64 of their Gson JSON, so a stored string reads back with the same
 * Type.
 */
class Base64Utils {
    companion object {
        @JvmStatic
        fun serialize(value: Any?): String =
            Base64.encodeToString(Gson().toJson(value).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        @JvmStatic
        fun deserialize(text: String, type: Type): Any? = Gson().fromJson<Any>(decode(text), type)

        @JvmStatic
        fun decode(text: String?): String = String(Base64.decode(text ?: "", Base64.DEFAULT), Charsets.UTF_8)
    }
}
