/*
 * Shows the installed user apps in a two-column grid and launches whichever one is picked. At
 * startup it builds the grid, fills it from the package manager and may warn about low memory. It
 * also watches the service's running LiveData to switch the mirroring indicator's icon and text.
 * onMirroring returns to MainActivity and passes whether mirroring should be stopped. appList and
 * the lists given to the adapter are built in the same order, so a clicked grid position can index
 * appList directly.
 */
package me.jalnerel.screenmirror.view.activity

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.adapter.QuickStartRecycleViewAdapter
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemListener
import me.jalnerel.screenmirror.service.ScreenMirrorService
import me.jalnerel.screenmirror.util.DeviceInfoUtils
import me.jalnerel.screenmirror.util.ReadSystemMemoryUtils
import me.jalnerel.screenmirror.view.widget.TVDialog

class StartAppActivity : AppCompatActivity(), OnRecyclerItemListener {
    /**
     * The adapter is created in initView, which must run before findApps; otherwise the safe call
     * in findApps skips setList and the grid stays empty.
     */
    private var adapter: QuickStartRecycleViewAdapter? = null
    /**
     * Holds only the apps that passed the filter, in grid order, so that onItemClickListener can
     * look up a package by position.
     */
    private val appList: MutableList<AppInfo> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start_app)

        initView()
        findApps()
        // A warning dialog to user when playing on a low RAM device
        checkDevice()

        // Because it is registered with this activity as lifecycle owner, the observer receives
        // the current value and later changes only while the activity is started.
        val liveDataObserver: Observer<Boolean> = Observer {
            if (it) {
                findViewById<ImageView>(R.id.quick_start_activity_mirroring_img).setImageResource(R.drawable.ic_twotone_fiber_manual_record_24)
                findViewById<TextView>(R.id.quick_start_activity_mirroring_text).setText(R.string.stop_mirror_back_edit)
            } else {
                findViewById<ImageView>(R.id.quick_start_activity_mirroring_img).setImageResource(R.drawable.ic_twotone_fiber_manual_record_grey_24)
                findViewById<TextView>(R.id.quick_start_activity_mirroring_text).setText(R.string.back_edit)
            }
        }

        //进入界面观察服务运行状态
        ScreenMirrorService.isServiceRunningLiveData().observe(this, liveDataObserver)
    }

    private fun checkDevice() {
        // The fallback equals the 200000000 threshold, so if reading the memory fails, mem <
        // 200000000 is false and the memory branch shows no warning.
        var mem = 200000000L
        try {
            mem = ReadSystemMemoryUtils.getAvailMemory(this)
        } catch (e: Exception) {

        }

        val deviceProperties = mutableMapOf<String, String>()


        DeviceInfoUtils.getDeviceManufacturer()?.let { deviceProperties.put("Manufacturer", it) }
        DeviceInfoUtils.getDeviceModel()?.let { deviceProperties.put("Model", it) }

        // If either the manufacturer or the model is missing or empty, no dialog is shown at all,
        // not even the low-memory one.
        if (deviceProperties["Manufacturer"]?.isNotEmpty() == true && deviceProperties["Model"]?.isNotEmpty() == true) {
            // This is an exact, case-sensitive match, and it warns on that device whatever its
            // free memory.
            if (deviceProperties["Manufacturer"] == "Xiaomi" && deviceProperties["Model"] == "MiBOX3") {
                val dialog = TVDialog(this, 600, 400)
                val view = TextView(this)
                view.setText(R.string.low_ram)
                dialog.setTitle(R.string.warning_tips)
                dialog.addChildView(view)
                dialog.show()
            } else if (mem < 200000000) {
                val dialog = TVDialog(this, 600, 400)
                val view = TextView(this)
                view.setText(R.string.low_ram)
                dialog.setTitle(R.string.warning_tips)
                dialog.addChildView(view)
                dialog.show()
            }
        }
        deviceProperties.clear()
    }

    /**
     * Returns to the main screen, asking it to stop mirroring when the service is running
     */
    fun onMirroring(view: View) {
        val mIntent = Intent(this, MainActivity::class.java)
        // A null value, meaning no running state has been set yet, is treated the same as not
        // running, so the extra is false.
        if (ScreenMirrorService.isServiceRunningLiveData().value != null) {
            if (ScreenMirrorService.isServiceRunningLiveData().value ?: false) {
                mIntent.putExtra(ScreenMirrorService.EXTRA_PARAM_STOP_MIRROR, true)
            } else {
                mIntent.putExtra(ScreenMirrorService.EXTRA_PARAM_STOP_MIRROR, false)
            }

        } else {
            mIntent.putExtra(ScreenMirrorService.EXTRA_PARAM_STOP_MIRROR, false)
        }

        startActivity(mIntent)
        finish()
    }

    private fun initView() {
        val list = findViewById<RecyclerView>(R.id.quick_start_activity_list)
        adapter = QuickStartRecycleViewAdapter(this)
        adapter!!.setOnItemListener(this)
        // Two vertical columns; the gap strategy lets items move between spans to close gaps left
        // by items of differing height.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
        list.layoutManager = layoutManager
        list.adapter = adapter
    }

    private fun findApps() {
        //查询所有已经安装的应用程序
        val installedApps: MutableList<PackageInfo>? = packageManager.getInstalledPackages(0)

        // Packages whose applicationInfo is null never reach appList.
        for (installedApp in installedApps!!) {
            if (installedApp != null) {
                val appInfo = AppInfo()
                if (installedApp.packageName != null) {
                    appInfo.packageName = installedApp.packageName
                }
                if (installedApp.applicationInfo != null) {
                    appInfo.appName = installedApp.applicationInfo!!.loadLabel(packageManager).toString()
                    if (installedApp.applicationInfo!!.loadIcon(packageManager) != null) {
                        appInfo.appIcon = installedApp.applicationInfo!!.loadIcon(packageManager)
                    }
                    //设置 package 筛选
                    //过滤到系统App
                    if ((installedApp.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0) {

                    } else if (appInfo.packageName.contains("me.jalnerel")) {

                    } else if (appInfo.packageName.contains("netflix")) {

                    } else if (appInfo.packageName.contains("android.hardware")) {

                    } else if (appInfo.packageName.contains("com.mitv")) {

                    } else if (appInfo.packageName.contains("com.xiaomi")) {

                    } else if (appInfo.packageName.contains("com.xm.webcontent")) {

                    } else {
                        appList.add(appInfo)
                    }
                }
            }
        }

        // The names and icons are copied into parallel lists in appList order, so index i in both
        // lists describes appList[i].
        val appNameList: MutableList<String> = ArrayList()
        val iconList: MutableList<Drawable?> = ArrayList()

        for (appInfo in appList) {
            appNameList.add(appInfo.appName)
            iconList.add(appInfo.appIcon)
        }
        adapter?.setList(appNameList, iconList)
    }

    inner class AppInfo {
        var versionName = ""
        var appName: String = ""
        var packageName: String = ""
        var appIcon: Drawable? = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back and Home send the whole task to the background instead of closing this
            // activity, and returning true consumes the key.
            moveTaskToBack(true)
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onItemClickListener(
        itemView: View?,
        data: Int?,
        position: Int
    ) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity; in
        // that case a toast is shown instead of starting anything.
        val launchIntent = packageManager.getLaunchIntentForPackage(appList[position].packageName)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            Toast.makeText(this, R.string.cannot_open_three_part_app, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onItemFocusChangeListener(
        itemView: View,
        data: Int?,
        position: Int,
        isFocus: Boolean
    ) {
    }
}
