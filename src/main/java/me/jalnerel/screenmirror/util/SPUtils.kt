/*
 * Every put writes one key and applies the edit without waiting for the disk write. Every get
 * reads one key from the same file. The two-argument forms use share_data as the file and pass it
 * to the file-taking forms.
 */
package me.jalnerel.screenmirror.util

import android.content.Context

/**
 * Reads and writes single values in SharedPreferences, in the default file or a named one. The
 * stored type follows the value's type; get reads by the default value's type.
 */
class SPUtils {
    companion object {
        private const val FILE_NAME = "share_data"

        @JvmStatic
        fun put(context: Context?, key: String, value: Any?) = put(context, FILE_NAME, key, value)

        @JvmStatic
        fun put(context: Context?, fileName: String, key: String, value: Any?) {
            // A null context throws at the !! before anything is written.
            val editor = context!!.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
            // Any value that is not a Boolean, Int, Long or Float is stored as its toString(), so
            // a Double 1.5 becomes the string "1.5". A null value stores a null string, which
            // SharedPreferences treats as removing the key.
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value?.toString())
            }
            editor.apply()
        }

        @JvmStatic
        fun get(context: Context, key: String, defaultValue: Any?): Any? = get(context, FILE_NAME, key, defaultValue)

        @JvmStatic
        fun get(context: Context, fileName: String, key: String, defaultValue: Any?): Any? {
            val sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            // The default value picks the getter. Reading a key stored as an Int with a Boolean
            // default therefore throws ClassCastException, and a default of any other type must be
            // a String or null, or the cast fails.
            return when (defaultValue) {
                is Boolean -> sp.getBoolean(key, defaultValue)
                is Int -> sp.getInt(key, defaultValue)
                is Long -> sp.getLong(key, defaultValue)
                is Float -> sp.getFloat(key, defaultValue)
                else -> sp.getString(key, defaultValue as String?)
            }
        }

        @JvmStatic
        fun clear(context: Context, fileName: String) {
            // Removes every key of the named file, applied without waiting for the disk write.
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
