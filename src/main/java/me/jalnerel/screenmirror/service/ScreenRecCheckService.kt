package me.jalnerel.screenmirror.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.IBinder
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import me.jalnerel.screenmirror.R

class ScreenRecCheckService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Both extras are written by startCheckMirror; a null intent or missing result data throws
        // here.
        val resultCode = intent?.getIntExtra("me.jalnerel.mirror.extra.RESULT_CODE", 0)!!
        val resultData = intent.getParcelableExtra<Intent>("me.jalnerel.mirror.extra.RESULT_INTENT")!!
        // Required after ContextCompat.startForegroundService; without a startForeground call the
        // system stops the service with an error. From Android 10 it must come before the
        // projection, in the foreground type mediaProjection that the manifest gives this service.
        startForeground(1, ScreenMirrorService.getNotificationBuilder(this, "me.jalnerel.mirror.notification.CHANNEL_ID_FOREGROUND", NotificationManagerCompat.IMPORTANCE_LOW)
            .setSmallIcon(R.mipmap.ic_launcher).build())
        val mediaProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The projection itself is not kept; it is only requested from the permission result.
        mediaProjectionManager.getMediaProjection(resultCode, resultData)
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
        }

        @JvmStatic
        fun stopCheckMirror(context: Context) {
            context.stopService(Intent(context, ScreenRecCheckService::class.java))
        }
    }
}
