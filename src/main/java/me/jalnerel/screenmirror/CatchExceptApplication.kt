/*
 * Keeps a list of live activities so all can be finished at once before the process is killed, and
 * installs UncaughtHandle as the default uncaught-exception handler when init is called.
 */
package me.jalnerel.screenmirror

import android.app.Activity
import android.app.Application
import android.os.Process
import me.jalnerel.screenmirror.handle.UncaughtHandle

class CatchExceptApplication : Application() {
	var list: ArrayList<Activity> = ArrayList()
	
	fun init() {
		Thread.setDefaultUncaughtExceptionHandler(UncaughtHandle(this))
	}
	
	fun removeActivity(activity: Activity) {
		list.remove(activity)
	}
	
	fun addActivity(activity: Activity) {
		list.add(activity)
	}
	
	fun finishActivity() {
		for (activity in list) {
			if (null != activity) {
				activity.finish()
			}
		}
		Process.killProcess(Process.myPid()) //closing process
	}
	
	
}
