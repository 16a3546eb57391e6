/*
 * Shows a fixed list of six issue strings and files a report when one is clicked. initView gives
 * the string resource ids to SettingsRecycleViewAdapter and registers this activity as its item
 * listener. The adapter then calls back into onItemFocusChangeListener and onItemClickListener
 * with the resource id as data. A click maps that id to a ReportUtils.Type and sends the resolved
 * string with that type through ReportUtils.reportBugly. It then shows a short success TVSnackBar.
 */
package me.jalnerel.screenmirror.view.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.adapter.SettingsRecycleViewAdapter
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemListener
import me.jalnerel.screenmirror.databinding.ActivityFeedbackBinding
import me.jalnerel.screenmirror.util.ReportUtils
import me.jalnerel.screenmirror.view.BaseFragmentActivity
import me.jalnerel.screenmirror.view.viewModel.FeedbackViewModel
import me.jalnerel.screenmirror.view.widget.TVSnackBar

/**
 * Feedback activity, reports the selected issue.
 */
class FeedbackActivity : BaseFragmentActivity(), OnRecyclerItemListener {
    private lateinit var binding: ActivityFeedbackBinding
    private lateinit var viewModel: ViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_feedback)
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
        initView()
    }

    /**
     * init feedback list
     */
    private fun initView() {
        val context: Context = this
        // The order of ids added here is the order shown in the list, and each id needs a matching
        // branch in onItemClickListener for it to be reported.
        val resList: MutableList<Int> = mutableListOf<Int>()

        resList.add(R.string.devices_can_not_found_in_LAN)
        resList.add(R.string.cannot_connect_to_devices_in_LAN)
        resList.add(R.string.app_cannot_record_screen)
        resList.add(R.string.app_does_not_pop_up_permission)
        resList.add(R.string.app_crashes_and_other_issues)
        resList.add(R.string.mirror_service_stopped_abnormally)

        val settingsRecycleViewAdapter = SettingsRecycleViewAdapter(context)
        settingsRecycleViewAdapter.setResIdList(resList)
        settingsRecycleViewAdapter.setOnItemListener(this)
        binding.settingsFeedbackList.layoutManager = LinearLayoutManager(context)
        binding.settingsFeedbackList.adapter = settingsRecycleViewAdapter
    }

    /**
     * @param position position of focused holder
     */
    override fun onItemFocusChangeListener(view: View, data: Int, position: Int, hasFocus: Boolean) {
        if (hasFocus) {
            // Focus is shown only through the background drawable, which is swapped back to
            // transparent when the item loses focus.
            view.setBackgroundResource(R.drawable.controller_list_item)
        } else {
            view.setBackgroundResource(R.drawable.transparent)
        }
    }

    /**
     * @param data item data
     * @param position position of clicked holder
     */
    override fun onItemClickListener(view: View, data: Int, position: Int) {
        // data is the string resource id that was given to the adapter, so each branch compares
        // against the ids added in initView. For example, a click on the second item carries
        // R.string.cannot_connect_to_devices_in_LAN and is reported with
        // DeviceConnectionException.
        when (data) {
            R.string.devices_can_not_found_in_LAN -> ReportUtils.reportBugly(resources.getString(data),
                    ReportUtils.Type.DeviceNotFoundException, this)

            R.string.cannot_connect_to_devices_in_LAN -> ReportUtils.reportBugly(resources.getString(data),
                    ReportUtils.Type.DeviceConnectionException, this)

            R.string.app_cannot_record_screen -> ReportUtils.reportBugly(resources.getString(data),
                    ReportUtils.Type.AppCanNotRecordScreen, this)

            R.string.app_does_not_pop_up_permission -> ReportUtils.reportBugly(resources.getString(data),
                    ReportUtils.Type.AppCanNotPopUpPermissionException, this)

            R.string.app_crashes_and_other_issues -> ReportUtils.reportBugly(resources.getString(data),
                    ReportUtils.Type.AppCrashesNOtherIssuesException, this)

            R.string.mirror_service_stopped_abnormally -> ReportUtils.reportBugly(resources.getString(data),
                    ReportUtils.Type.MirrorServiceStoppedAbnormallyException, this)

            else -> {
            }
        }
        // Shown after the when block whichever branch ran, using the binding root as the parent
        // view.
        TVSnackBar.make(resources.getString(R.string.report_done),
                binding.root, TVSnackBar.SUCCESS, TVSnackBar.SHORT_DURATION_MS)
    }

    companion object {
        private var TAG: String = FeedbackActivity::class.java.name
    }
}
