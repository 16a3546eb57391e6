package me.jalnerel.screenmirror.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.IBinder
import androidx.activity.result.ActivityResult
import androidx.core.content.ContextCompat

class ScreenRecCheckService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Both extras are written by startCheckMirror; a null intent or missing result data throws
        // here.
        val resultCode = intent?.getIntExtra("me.jalnerel.mirror.extra.RESULT_CODE", 0)!!
        val resultData = intent.getParcelableExtra<Intent>("me.jalnerel.mirror.extra.RESULT_INTENT")!!
        val mMediaProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The projection itself is not kept; it is only requested from the permission result.
        mMediaProjectionManager.getMediaProjection(resultCode, resultData)

        // Required after ContextCompat.startForegroundService; without a startForeground call the
        // system stops the service with an error.
        startForeground(1, Notification())
        // A killed service is not recreated, so onStartCommand never gets a null intent from a
        // restart.
        return START_NOT_STICKY
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        @JvmStatic
        fun startCheckMirror(context: Context, result: ActivityResult) {
            val intent = Intent(context, ScreenRecCheckService::class.java)
            intent.putExtra(
                "me.jalnerel.mirror.extra.RESULT_CODE",
                result.resultCode
            )
            intent.putExtra(
                "me.jalnerel.mirror.extra.RESULT_INTENT",
                result.data
            )
            // Uses startForegroundService on API 26 and up and plain startService below.
            ContextCompat.startForegroundService(context, intent)
            ScreenRecCheckService()
        }

        @JvmStatic
        fun stopCheckMirror(context: Context) {
            context.stopService(Intent(context, ScreenRecCheckService::class.java))
        }
    }
}
