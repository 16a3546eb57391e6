/*
 * Turns a problem description into a Bugly handled-exception report. A detail string and device
 * facts from DeviceInfoUtils go into an ordered map, which is encoded as pretty-printed JSON. That
 * JSON becomes the message of an exception chosen by Type. The report is sent with
 * CrashReport.postCatchedException, and any Exception thrown by that call is dropped.
 */
package me.jalnerel.screenmirror.util

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import me.jalnerel.screenmirror.exception.AppCanNotPopUpPermissionException
import me.jalnerel.screenmirror.exception.AppCanNotRecordScreen
import me.jalnerel.screenmirror.exception.AppCrashesNOtherIssuesException
import me.jalnerel.screenmirror.exception.DeviceConnectionException
import me.jalnerel.screenmirror.exception.DeviceNotFoundException
import me.jalnerel.screenmirror.exception.MirrorServiceStopException
import me.jalnerel.screenmirror.exception.MirrorServiceStoppedAbnormallyException

class ReportUtils {

    /**
     * Each constant maps one-to-one to the exception class of the same name in reportBugly, and
     * Throwable maps to a plain Throwable.
     */
    enum class Type {
        Throwable,
        MirrorServiceStopException,
        DeviceNotFoundException,
        DeviceConnectionException,
        AppCanNotRecordScreen,
        AppCanNotPopUpPermissionException,
        AppCrashesNOtherIssuesException,
        MirrorServiceStoppedAbnormallyException
    }

    companion object {
        @JvmStatic
        fun reportBugly(detail: String, type: Type, context: Context?) {
            // LinkedHashMap keeps insertion order, so the JSON lists detail first and then the
            // device fields in the order they are added.
            val data: LinkedHashMap<String, String> = LinkedHashMap()
            data["detail"] = detail
            // Build values that are null are left out instead of being written as keys.
            DeviceInfoUtils.getDeviceManufacturer()?.let {
                data["Manufacturer"] = it
            }
            DeviceInfoUtils.getDeviceBrand()?.let {
                data["Brand"] = it
            }
            DeviceInfoUtils.getDeviceProduct()?.let {
                data["Product"] = it
            }
            DeviceInfoUtils.getDeviceModel()?.let {
                data["Model"] = it
            }
            DeviceInfoUtils.getDeviceDevice()?.let {
                data["Device"] = it
            }
            // Screen size needs a Context, so the Size key is omitted when the context is null;
            // otherwise it reads like "1080 * 2340".
            context?.let {
                data["Size"] = "${DeviceInfoUtils.getDeviceWidth(it)} * ${DeviceInfoUtils.getDeviceHeight(it)}"
            }
            val json = Json { prettyPrint = true }.encodeToString(data)

            // This when is used as an expression over the enum, so it must cover every Type, and
            // adding a constant needs a matching branch here.
            val exception = when (type) {
                Type.Throwable -> {
                    Throwable(json)
                }
                Type.AppCanNotPopUpPermissionException -> {
                    AppCanNotPopUpPermissionException(json)
                }
                Type.AppCanNotRecordScreen -> {
                    AppCanNotRecordScreen(json)
                }
                Type.AppCrashesNOtherIssuesException -> {
                    AppCrashesNOtherIssuesException(json)
                }
                Type.DeviceConnectionException -> {
                    DeviceConnectionException(json)
                }
                Type.MirrorServiceStopException -> {
                    MirrorServiceStopException(json)
                }
                Type.MirrorServiceStoppedAbnormallyException -> {
                    MirrorServiceStoppedAbnormallyException(json)
                }
                Type.DeviceNotFoundException -> {
                    DeviceNotFoundException(json)
                }
            }
            try {
                CrashReport.postCatchedException(exception)
            } catch (ex: Exception) {
            }
        }
    }
}
