/*
 * Shows a version name and lets the user start an update check, reporting its steps through
 * TVToast messages. onCreate gets UpdateViewModel and observes its versionName, and onCreateView
 * then binds the layout to that view model and to this fragment. check passes this fragment to
 * CheckUpdate as its callback. The callbacks turn check and download events into toasts, most of
 * them skipped once the fragment is detached.
 */
package me.jalnerel.screenmirror.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.databinding.FragmentUpdateBinding
import me.jalnerel.screenmirror.util.CheckUpdate
import me.jalnerel.screenmirror.util.impl.CheckUpdateCallback
import me.jalnerel.screenmirror.view.viewModel.UpdateViewModel
import me.jalnerel.screenmirror.view.widget.TVToast

class UpdateFragment : Fragment(), CheckUpdateCallback {
    companion object {
        private const val TAG = "UpdateFragment"
    }

    private var binding: FragmentUpdateBinding? = null
    private var viewModel: UpdateViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_update, container, false)
        // viewModel is already set here because onCreate runs before onCreateView.
        binding!!.viewmodel = viewModel
        binding!!.fragment = this
        binding!!.fragmentUpdateImageView.setImageResource(R.mipmap.ic_banner)
        return binding!!.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(UpdateViewModel::class.java)
        // With ?. nothing is observed if versionName is null. The observer follows the fragment
        // lifecycle and fires only once the fragment is started, after binding is set.
        viewModel!!.versionName?.observe(this, object :Observer<String>{
            override fun onChanged(versionName: String) {
                binding!!.fragmentUpdateNowVersionName.text =  "Version: $versionName"
            }
        })
        // The observer above shows this as Version: followed by the name, so 1.2 becomes Version:
        // 1.2.
        viewModel!!.versionName?.postValue(CheckUpdate.getVersionName(requireContext()))
    }


    fun check(view: View) {
        if (activity != null) {
            // Nothing happens while detached. Otherwise each call builds a new CheckUpdate with
            // this fragment as callback.
            CheckUpdate(activity!!).callback(callback = this).check()
        }
    }

    override fun onCheckUpdateStarted() {
        TVToast.showTVToast(requireContext(), "Checking...", TVToast.SHORT_DURATION_MS, TVToast.SUCCESS)
    }

    override fun onChecked(hasNewVersion: Boolean) {
        // A toast is shown here only when no newer version exists, and only while attached.
        if(!hasNewVersion && isAdded){
            TVToast.showTVToast(requireContext(), "Already the latest version.", TVToast.SHORT_DURATION_MS, TVToast.SUCCESS)
        }
    }

    override fun onCheckUpdateError(e: Throwable) {
        showErrorToast(e)
    }

    override fun onDownloadStarted() {
        TVToast.showTVToast(
            requireContext(),
            "Downloading...",
            TVToast.SHORT_DURATION_MS,
            TVToast.SUCCESS
        )
    }

    override fun onDownloadCompleted() {
        // The download may end after the user has left this screen; the toast is skipped then.
        if(isAdded){
            TVToast.showTVToast( requireContext(), "Download completed.", TVToast.SHORT_DURATION_MS, TVToast.SUCCESS)
        }
    }

    override fun onDownloadError(e: Throwable) {
        showErrorToast(e)
    }

    /**
     * Shared by check and download errors, this shows the exception message in the error style and
     * nothing once detached.
     */
    private fun showErrorToast(e: Throwable) {
        if(isAdded){
            TVToast.showTVToast(
                requireContext(),
                e.message,
                TVToast.SHORT_DURATION_MS,
                TVToast.ERROR
            )
        }
    }


}
