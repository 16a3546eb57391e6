package me.jalnerel.screenmirror.util

import android.content.Context
import me.jalnerel.screenmirror.BuildConfig

/**
 * The channel is the build flavour: "nonstore" builds check for updates themselves.
 */
class FlavorUtil {
    fun getChannelName(context: Context): String = BuildConfig.FLAVOR
}
