package me.jalnerel.screenmirror.util.impl

/**
 * Callbacks for an update check followed by an optional download, each stage reporting start,
 * success or error.
 */
interface CheckUpdateCallback {
    /**
     * check update start callback
     */
    fun onCheckUpdateStarted()

    /**
     * check update complete callback
     */
    fun onChecked(hasNewVersion: Boolean)

    /**
     * check update failed callback
     */
    fun onCheckUpdateError(e: Throwable)

    fun onDownloadStarted()

    fun onDownloadCompleted()

    fun onDownloadError(e: Throwable)
}
