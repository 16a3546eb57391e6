/*
 * Base activity that fetches the app's CatchExceptApplication on creation, calls its init, and
 * adds itself to that application's activity list, then removes itself again in onDestroy.
 */
package me.jalnerel.screenmirror.view

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import me.jalnerel.screenmirror.CatchExceptApplication

open class BaseFragmentActivity : FragmentActivity() {
    var application: CatchExceptApplication? = null

    /**
     * Registers this activity with the application.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        application = getApplication() as CatchExceptApplication?
        application?.init()
        application?.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        application?.removeActivity(this)
    }
}
