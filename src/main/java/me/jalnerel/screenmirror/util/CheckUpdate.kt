/*
 * Checks a remote server for a newer build of the app, shows the offered version in a dialog, and
 * downloads and installs the APK once the user accepts. check() builds a Retrofit client and
 * requests update JSON using the device language and the installed version name and code. A reply
 * marked required that is newer than the installed version is wrapped in an UpdateDetail and
 * posted to the Handler, which shows the dialog. The dialog's update button posts the download URL
 * back to the Handler; the file is then fetched through the same NetworkAPI, written to external
 * app storage and opened with an install intent. Progress and failures are reported through the
 * CheckUpdateCallback, and check() must run before any download because only check() sets
 * networkAPI.
 */
package me.jalnerel.screenmirror.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.api.NetworkAPI
import me.jalnerel.screenmirror.model.Update
import me.jalnerel.screenmirror.util.impl.CheckUpdateCallback
import me.jalnerel.screenmirror.view.widget.TVDialog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Must be constructed on a thread that has a Looper, usually the UI thread, because init builds
 * the Handler on Looper.myLooper() and the !! throws otherwise.
 */
class CheckUpdate(private val activity: Activity) {

    private var retrofit: Retrofit? = null
    /**
     * Assigned in check() and reused by startDownload(), so a download depends on an earlier check
     * on the same instance.
     */
    private var networkAPI: NetworkAPI? = null
    // 默认回调，不做任何处理
    private var callback: CheckUpdateCallback? = object : CheckUpdateCallback {
        override fun onCheckUpdateError(e: Throwable) {}
        override fun onCheckUpdateStarted() {}
        override fun onChecked(hasNewVersion: Boolean) {}
        override fun onDownloadCompleted() {}
        override fun onDownloadError(e: Throwable) {}
        override fun onDownloadStarted() {}
    }
    /**
     * Receives the message codes below, and handleMessage runs on the looper of the constructing
     * thread.
     */
    lateinit var handler: Handler

    /**
     * Carries one update offer from the network callback through a Message into the dialog.
     */
    class UpdateDetail {
        val version: String
        val description: String?
        val url: String

        constructor(version: String, description: String?, url: String) {
            this.version = version
            this.description = description
            this.url = url
        }
    }
    companion object {

        private const val TAG = "CheckUpdate"
        private const val UPDATE_DETAIL_HOST = "https://updates.example/"

        /**
         * Values for Message.what, and handleMessage acts only on HAS_UPDATE_DETAIL and
         * START_DOWNLOAD.
         */
        private const val HAS_UPDATE_DETAIL = 0
        private const val HAS_NOT_UPDATE_DETAIL = 1
        private const val START_DOWNLOAD = 2

        /**
         * Sits in the companion so it can be called without an instance; returns an empty string
         * when the package lookup fails.
         */
        fun getVersionName(context: Context): String {
            // 获取packagemanager的实例
            val packageManager = context.packageManager
            // getPackageName()是当前应用的包名
            var packInfo: PackageInfo? = null
            try {
                packInfo = packageManager.getPackageInfo(context.packageName, 0)
                return packInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * 删除文件夹
         *
         * @param root
         */
        private fun deleteAllFiles(root: File) {
            // listFiles returns null for a plain file or an unreadable directory, so the recursive
            // call on a plain file in the else branch does nothing before its delete.
            val files = root.listFiles()
            if (files != null) {
                for (f in files) {
                    if (f.isDirectory) { // 判断是否为文件夹
                        deleteAllFiles(f)
                        try {
                            // A failed delete returns false and is not reported; exceptions are
                            // swallowed so the walk continues.
                            f.delete()
                        } catch (e: Exception) {
                        }
                    } else {
                        if (f.exists()) { // 判断是否存在
                            deleteAllFiles(f)
                            try {
                                f.delete()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        handler = object : Handler(Looper.myLooper()!!) {

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The obj must be an UpdateDetail here, since showUpdateDetail casts it without
                // checking.
                if (msg.what == HAS_UPDATE_DETAIL) {
                    showUpdateDetail(msg.obj)
                }
                if (msg.what == START_DOWNLOAD) {
                    Log.d(TAG, "handleMessage: ${msg.obj}")
                    // The obj here is the download URL string posted by the dialog's update
                    // button.
                    startDownload(msg.obj)
                }
            }
        }
    }
    fun callback(callback: CheckUpdateCallback): CheckUpdate{
        this.callback = callback
        return this
    }

    fun check() {
        // Fires on the caller's thread before the background thread starts.
        callback!!.onCheckUpdateStarted()
        var updateThread = Thread(object : Runnable {
            override fun run() {
                // A fresh Retrofit client and NetworkAPI are built on every check.
                retrofit = Retrofit.Builder()
                        // -Dupdate.host=http://127.0.0.1:18080/ points the app at the update stand-in.
                        .baseUrl(System.getProperty("update.host", UPDATE_DETAIL_HOST))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()

                networkAPI = retrofit?.create(NetworkAPI::class.java)
                val call = networkAPI?.getUpdateJSON(Locale.getDefault().language,
                        getVersionName(activity),
                        getVersionCode(activity))
                // Retrofit on Android delivers these callbacks on the main thread, so the Handler
                // and callback calls below run there.
                call?.enqueue(object : Callback<Update> {
                    override fun onResponse(call: Call<Update>, response: Response<Update>) {
                        // A non-2xx reply has a null body and ends up on the error path, as does
                        // an empty 2xx reply.
                        if (response.body() != null) {
                            // Only offers with required set to true are compared; false or a
                            // missing flag reports no new version without any comparison.
                            if (response.body()?.required == true) {
                                if (isNewVersion(response.body()!!.version.toString())) {
                                    val message = Message()
                                    message.obj = UpdateDetail(
                                            response.body()?.version.toString(),
                                            response.body()?.description,
                                            response.body()?.url.toString()
                                    )
                                    Log.d(TAG, "check: ${Gson().toJson(message.obj)}")
                                    message.what = HAS_UPDATE_DETAIL
                                    handler.sendMessage(message)
                                    // The dialog appears only when the Handler later processes the
                                    // queued message, not at this point.
                                    callback!!.onChecked(true)
                                } else {
                                    handler.sendEmptyMessage(HAS_NOT_UPDATE_DETAIL)
                                    callback!!.onChecked(false)
                                }
                            } else {
                                callback!!.onChecked(false)
                            }
                        } else {
                            callback!!.onCheckUpdateError(Exception("Server contact failed."))
                        }
                    }

                    override fun onFailure(call: Call<Update>, t: Throwable) {
                        callback!!.onCheckUpdateError(t)
                    }
                })
            }
        })
        updateThread.start()
    }

    /**
     * 判断version2是否比当前版本新
     * version2新 返回true
     * 相等或version2旧 返回false
     */
    fun isNewVersion(version2: String): Boolean {
        var isNew = false
        var version1 = getVersionName(activity).trim { it <= ' ' }
        val currentParts = version1.trim { it <= ' ' }.split("\\.".toRegex()).toTypedArray()
        val otherParts = version2.trim { it <= ' ' }.split("\\.".toRegex()).toTypedArray()
        var comparison = 0
        // Compares only the shared leading segments. For example, with 1.2 installed and 1.10
        // offered, the first segments give 1-1=0, then 2-10=-8, which stops the loop and yields
        // true.
        for (i in 0 until currentParts.size.coerceAtMost(otherParts.size)) {
            comparison = try {
                currentParts[i].toInt() - otherParts[i].toInt()
            } catch (e: NumberFormatException) {
                // Non-numeric segments fall back to string order, so installed "1a" against
                // offered "1b" gives a negative result and counts as newer.
                currentParts[i].compareTo(otherParts[i])
            }
            if (comparison != 0) break
        }
        if (comparison == 0) {
            if (currentParts.size != otherParts.size) { // e.g. 1.1.2.1.1 - 1.1.2, or 1.1.2 - 1.1.2.1
                isNew = false
                for (part in currentParts.drop(otherParts.size)) {
                    try {
                        if (part.isNotEmpty() && part.toInt() > 0) return false // e.g. 1.1.2.1.1 - 1.1.2
                    } catch (e: NumberFormatException) {
                        return false
                    }
                }
                for (part in otherParts.drop(currentParts.size)) {
                    try {
                        if (part.isNotEmpty() && part.toInt() > 0) return true
                    } catch (e: NumberFormatException) {
                        return true
                    }
                }
            }
        } else if (comparison > 0) {
            isNew = false
        } else {
            isNew = true
        }
        return isNew
    }

    fun getVersionCode(context: Context): String {
        // 获取packagemanager的实例
        val packageManager = context.packageManager
        // getPackageName()是当前应用的包名
        val packInfo: PackageInfo?
        try {
            packInfo = packageManager.getPackageInfo(context.packageName, 0)
            // Devices at R and above read the long version code; older ones use the int field.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packInfo.longVersionCode.toString()
            } else {
                packInfo.versionCode.toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun showUpdateDetail(obj: Any?) {
        val tvDialog = TVDialog(activity, 1000, 720)
        // The cast relies on handleMessage passing only HAS_UPDATE_DETAIL objects here.
        val detail: UpdateDetail = obj as UpdateDetail
        tvDialog.setTitle(activity.resources.getString(R.string.new_version) + detail.version)

        val textView = TextView(activity)
        if (detail.description != null && detail.description?.isNotEmpty() == true) {
            val base64 = detail.description!!.trim { it <= ' ' }
            // Checks that the trimmed description is made only of Base64 characters in
            // four-character groups with valid padding. Text containing a space, such as a normal
            // sentence, fails the check and is shown as is, while any four plain letters with no
            // spaces would pass and be decoded.
            val isBase64 = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
                    .toRegex().matches(base64)
            if (isBase64) {
                textView.text = Base64Utils.decode(detail.description)
            } else {
                textView.text = detail.description
            }
            tvDialog.addChildView(textView)
        }
        // The close label is wired to the OK listener, and the update label to the cancel
        // listener.
        tvDialog.setOkOnclickListener(R.string.close, object : TVDialog.OkOnclickListener {
            override fun onOkOnclick(view: View) {
                tvDialog.dismiss()
            }
        })
        tvDialog.setCancelOnclickListener(R.string.update, object : TVDialog.CancelOnclickListener {
            override fun onCancelClick(view: View) {
                // The URL goes through the Handler instead of a direct call, so startDownload runs
                // on the Handler's looper.
                val message = Message()
                message.obj = detail.url
                message.what = START_DOWNLOAD
                handler.sendMessage(message)
                // onDownloadStarted fires only if the dialog was still showing when the button was
                // pressed.
                if (tvDialog.isShowing) {
                    tvDialog.dismiss()
                    callback!!.onDownloadStarted()
                }
            }
        })
        // show() is run through runOnUiThread so the dialog is always displayed on the UI thread.
        activity.runOnUiThread { tvDialog.show() }
    }

    private fun startDownload(obj: Any?) {
        // From O onward, installing an APK needs the unknown-sources permission. If it is missing,
        // the settings page opens, and the download below is enqueued right away without waiting
        // for the user's choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstall = activity.packageManager.canRequestPackageInstalls()
            if (canInstall) {
            } else {
                startInstallPermissionSettingActivity()
            }
        }
        // The !! requires that check() has already assigned networkAPI on this instance.
        networkAPI!!.downloadApk(obj.toString()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    Log.d(TAG, "server contacted and has file")
                    // A missing body counts as a failed write and is reported as a save error.
                    val writtenToDisk = response.body()?.let { writeResponseBodyToDisk(it) } ?: false
                    if (writtenToDisk) {
                        callback!!.onDownloadCompleted()
                        install()
                    } else {
                        callback!!.onDownloadError(Exception("Save apk failed."))
                    }
                } else {
                    Log.d(TAG, "server contact failed")
                    callback!!.onDownloadError(Exception("Server contact failed."))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.d(TAG, "server contact failed")
                callback!!.onDownloadError(t)
            }
        })
    }

    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {
            val pathFile =
                    File(activity.getExternalFilesDir(null).toString() + File.separator + "update" + File.separator)
            // Creates the update folder if needed; the return value is ignored, and a missing
            // folder surfaces later as an IOException from FileOutputStream.
            pathFile.mkdirs()
            // The APK is always written to this fixed name, so each download overwrites the
            // previous one, and install() must use the same path.
            val apkFile =
                    File(activity.getExternalFilesDir(null).toString() + File.separator + "update" + File.separator + "me.jalnerel.screenmirror.apk")
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val buffer = ByteArray(4096)
                // OkHttp reports -1 when the length is unknown; the value is used only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(apkFile)
                while (true) {
                    val read = inputStream.read(buffer)
                    // read returns -1 at the end of the stream, which ends the copy.
                    if (read == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d(TAG, "file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()
                return true
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // If a close throws here, it overrides the pending return true, and the outer
                // catch turns the result into false.
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    private fun install() {
        val apkFile =
                File(activity.getExternalFilesDir(null).toString() + File.separator + "update" + File.separator + "me.jalnerel.screenmirror.apk")
        val uri: Uri? =
                FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", apkFile)
        if (uri != null) {
            val intent = Intent(Intent.ACTION_VIEW)
            // From N onward a content URI with a read grant is used; older releases receive a
            // direct file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive") //打开模式
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            }
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                // Install failures are reported through onCheckUpdateError, not onDownloadError.
                callback?.onCheckUpdateError(e)
            }
        }
    }


    /**
     * 通过Intent，触发系统设置页面，让用户进行操作
     */
    fun startInstallPermissionSettingActivity() {
        //注意这个是8.0新API
        val packageURI = Uri.parse("package:" + activity.packageName)
        // Opens the unknown-sources screen for this package only, and the user decides there
        // whether to allow installs.
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        activity.startActivity(intent)
    }


}
