/*
 * Catches uncaught exceptions: a non-null throwable gets a crash flag recorded through SPUtils and
 * then finishActivity on the application, otherwise the default handler captured at construction
 * runs.
 */
package me.jalnerel.screenmirror.handle

import me.jalnerel.screenmirror.CatchExceptApplication
import me.jalnerel.screenmirror.util.SPUtils

class UncaughtHandle(private val application: CatchExceptApplication) :
    Thread.UncaughtExceptionHandler {

    private val handler: Thread.UncaughtExceptionHandler?

    init {
        // Read once here, so this object must be built while the previous default handler is still
        // installed.
        this.handler = Thread.getDefaultUncaughtExceptionHandler()
    }

    companion object {
        const val LAST_TIME_CRASH = "LAST_TIME_CRASH"
        const val IS_LAST_TIME_CRASH = "isLastTimeCrash"
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (!handleException(e) && handler != null) {
            handler.uncaughtException(t, e)
        } else {
            application.finishActivity()
        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) return false

        SPUtils.put(application, LAST_TIME_CRASH, IS_LAST_TIME_CRASH, true)
        return true
    }
}
