/*
 * Reports memory two ways: available memory in bytes from ActivityManager, and total memory parsed
 * from /proc/meminfo and formatted for display.
 */
package me.jalnerel.screenmirror.util

import android.app.ActivityManager
import android.content.Context
import android.text.format.Formatter
import android.util.Log
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class ReadSystemMemoryUtils {
    companion object {
        //获取当前可用内存，返回数据以字节为单位。
        @JvmStatic
        fun getAvailMemory(context: Context): Long {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val mi = ActivityManager.MemoryInfo()
            am!!.getMemoryInfo(mi)
            return mi.availMem
        }

        //获取系统总内存，返回格式化后的大小字符串
        @JvmStatic
        fun getTotalMemory(context: Context): String {
            var initialMemory: Long = 0
            try {
                val file = FileReader("/proc/meminfo")
                val bufferedReader = BufferedReader(file, 8192)
                val memTotalLine: String = bufferedReader.readLine() // first line of meminfo (MemTotal)
                // Splitting on runs of whitespace turns a line like "MemTotal:  3882400 kB" into
                // ["MemTotal:", "3882400", "kB"], so index 1 is the number, giving 3882400 * 1024
                // = 3975577600 bytes.
                val fields: Array<String> = memTotalLine.split("\\s+".toRegex()).toTypedArray()
                for (field in fields) {
                    Log.i(memTotalLine, "$field\t")
                }
                initialMemory = fields[1].toInt().toLong() * 1024 // MemTotal is in kB, convert to bytes
                bufferedReader.close()
            } catch (ignore: IOException) {
            }

            // If reading throws IOException, initialMemory stays 0 and that zero size is what gets
            // formatted.
            return Formatter.formatFileSize(context, initialMemory)
        }
    }
}
