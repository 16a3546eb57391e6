/*
 * Runs the onboarding step that authorizes discovered devices, lists their panels and then moves
 * on to the API check step. Device lists arrive through the activity's shared view model. For each
 * device, a Timer polls every second on its own thread: it gets a token from SharedPreferences or
 * from a fresh authorization, then fetches the controller info. Results are posted to mainHandler,
 * which fills three maps keyed by device ID and submits the panels to a horizontal ListAdapter.
 * The first success sets hasConnected, which plays the title animation, and the Next button passes
 * the maps to the activity view model before replacing this fragment.
 */
package me.jalnerel.screenmirror.view.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import me.jalnerel.plug.panel.JalnerelPanels
import me.jalnerel.plug.panel.api.JalnerelOpenApi
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.databinding.FragmentOnboardingConnectDeviceBinding
import me.jalnerel.screenmirror.databinding.FragmentOnboardingConnectDeviceListItemBinding
import me.jalnerel.screenmirror.model.MDNSDevice
import me.jalnerel.screenmirror.view.viewModel.OnboardingViewModel
import me.jalnerel.screenmirror.view.widget.TVSnackBar

class OnboardingConnectDeviceFragment : Fragment(), View.OnClickListener {
    private lateinit var binding: FragmentOnboardingConnectDeviceBinding
    private lateinit var viewModel: OnboardingConnectDeviceFragmentViewModel
    private var adapter: OnboardingConnectDeviceRecyclerViewAdapter? = null
    private val PAIRED_DEVICE_PREFERENCES = "PAIRED_DEVICE_PREFERENCES"
    /**
     * Shared with the hosting activity: it supplies mDNSDevices and receives the authorized device
     * and JSON maps on Next.
     */
    private val activityViewModel: OnboardingViewModel by activityViewModels()
    @SuppressLint("UseSparseArrays")
    private var mainHandler: Handler? = Handler(Looper.myLooper()!!)
    @SuppressLint("UseSparseArrays")

    private var mdnsDevices: HashMap<String, MDNSDevice>? = HashMap()
    /**
     * Panels per device ID; its values are the adapter's list.
     */
    private var bmpMap: HashMap<String, JalnerelPanels>? = HashMap()
    /**
     * Raw controller info string per device ID, as returned by getAllControllerInfo.
     */
    private var jsonMap: HashMap<String, String>? = HashMap()
    /**
     * Stays false until the first device is authorized, which triggers transformView once.
     */
    private var hasConnected: MutableLiveData<Boolean> = MutableLiveData()
    @SuppressLint("UseSparseArrays")
    private var authTimerMap: HashMap<String, Timer>? = HashMap()
    private var networkHandler: Handler? = null
    private var preferences: SharedPreferences? =
        activity?.getSharedPreferences(PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Starts a thread with its own Looper; networkHandler is assigned on that thread, so it can
     * still be null right after construction. onDestroy quits this looper to end the thread.
     */
    init {
        Thread {
            Looper.prepare()
            networkHandler = Handler(Looper.myLooper()!!)
            Looper.loop()
        }.start()
    }

    /**
     * initView runs before setDeviceList so that the adapter exists before any Timer posts
     * submitList.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_connect_device, container, false)
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(OnboardingConnectDeviceFragmentViewModel::class.java)
        binding.onboardingConnectDeviceFragmentNext.setOnClickListener(this)
        binding.viewModel = viewModel
        onObserve()
        initView()
        setDeviceList()
        return binding.root
    }

    private fun onObserve() {
        // Posted, so the value is applied on a later main-loop pass. Until then the value is null,
        // and the Timer's `== false` check does not post true.
        hasConnected.postValue(false)
        hasConnected.observe(viewLifecycleOwner, Observer {
            if (it) {
                transformView()
            }
        })
    }

    /**
     * Moves the title and icon onto the positions and width of their invisible placeholder views
     * and shrinks the text from 32 to 28 over 500 ms, while the tips animate over 300 ms.
     */
    private fun transformView() {
        val tvTitle = binding.onboardingConnectDeviceFragmentTitle
        val tvInvisible = binding.onboardingConnectDeviceFragmentTitleInvisible
        val ivTitleIcon = binding.onboardingConnectDeviceFragmentTitleIcon
        val ivInvisible = binding.onboardingConnectDeviceFragmentTitleIconInvisible
        val tips = binding.onboardingConnectDeviceFragmentTips
        // Deferred until after layout, so x, y and width read measured values rather than zeros.
        tvTitle.post {
            val translationViewX = ObjectAnimator.ofFloat(tvTitle, "x", tvTitle.x, tvInvisible.x)
                .setDuration(500)
            translationViewX.interpolator = AccelerateDecelerateInterpolator()
            val translationViewY = ObjectAnimator.ofFloat(tvTitle, "y", tvTitle.y, tvInvisible.y)
                .setDuration(500)
            translationViewY.interpolator = AccelerateDecelerateInterpolator()
            val translationViewH = ObjectAnimator.ofFloat(tvTitle, "textSize", 32f, 28f)
                .setDuration(500)
            translationViewH.interpolator = AccelerateDecelerateInterpolator()
            val translationViewW = ObjectAnimator.ofInt(tvTitle, "width", tvTitle.width, tvInvisible.width)
                .setDuration(500)
            translationViewW.interpolator = AccelerateDecelerateInterpolator()
            val translationIconX = ObjectAnimator.ofFloat(ivTitleIcon, "x", ivTitleIcon.x, ivInvisible.x)
                .setDuration(500)
            translationIconX.interpolator = AccelerateDecelerateInterpolator()
            val translationIconY = ObjectAnimator.ofFloat(ivTitleIcon, "y", ivTitleIcon.y, ivInvisible.y)
                .setDuration(500)
            translationIconY.interpolator = AccelerateDecelerateInterpolator()
            val tipsVisibility = ObjectAnimator.ofArgb(tips, "visibility", View.VISIBLE, View.INVISIBLE).setDuration(300)
            tipsVisibility.interpolator = AccelerateDecelerateInterpolator()
            AnimatorSet().apply {
                this.playTogether(translationViewX, translationViewY, translationViewH, translationViewW, translationIconX, translationIconY, tipsVisibility)
            }.start()
        }
    }

    private fun initView() {
        adapter = OnboardingConnectDeviceRecyclerViewAdapter()
        binding.onboardingConnectDeviceFragmentList.itemAnimator = DefaultItemAnimator()
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        binding.onboardingConnectDeviceFragmentList.layoutManager = linearLayoutManager
        binding.onboardingConnectDeviceFragmentList.adapter = adapter
        // The fonts need a context; if detached, the list is still set up but the default fonts
        // stay.
        if (context == null) return
        binding.onboardingConnectDeviceFragmentTitleInvisible.typeface = ResourcesCompat.getFont(requireContext(), R.font.jalnerel_black)
        binding.onboardingConnectDeviceFragmentTips.typeface = ResourcesCompat.getFont(requireContext(), R.font.jalnerel_regular_italic)
    }

    override fun onClick(v: View?) {
        // Blocks Next only while the list is empty; if adapter is already null, the check is
        // skipped and navigation proceeds.
        if (adapter != null && adapter!!.itemCount == 0) {
            TVSnackBar.make(resources.getString(R.string.please_connect_a_device_first), binding.root, TVSnackBar.ERROR, TVSnackBar.SHORT_DURATION_MS)
            return
        }
        // Hands over the same map objects rather than copies, so later Timer writes and the
        // clearing in onDestroy show up in the view model too.
        activityViewModel.colorTestMap.value = mdnsDevices
        activityViewModel.colorTestJsonMap.value = jsonMap
        val checkApiFragment = OnboardingCheckApiFragment()
        // Replaces rather than adds, with a back-stack entry so Back returns here. The four
        // animations are enter, exit, pop-enter and pop-exit.
        parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_left_out,
                    R.anim.slide_left_in,
                    R.anim.slide_right_out
                )
            .replace(R.id.fragment_onboarding_fragment, checkApiFragment)
            .addToBackStack(null)
                .commit()
    }

    private fun setDeviceList() {
        // Each new device list starts one polling Timer per device, in place of the earlier ones.
        activityViewModel.mDNSDevices.observe(viewLifecycleOwner, Observer { devices ->
            authTimerMap?.values?.forEach { it.cancel() }
            authTimerMap?.clear()
            addAuthMap(devices)
        })
    }

    /**
     * Each device ID must be non-null, or the `!!` when registering its Timer throws on this
     * thread.
     */
    private fun addAuthMap(devices: LinkedList<MDNSDevice>?) {
        if (devices != null) {
            for (mdnsDevice in devices) {
                Timer().apply {
                    this.schedule(object : TimerTask() {
                        override fun run() {
                            // A device lacking IP, port or ID returns early, so its Timer keeps
                            // ticking without doing work.
                            if (mdnsDevice.deviceIP == null || mdnsDevice.devicePort == null || mdnsDevice.deviceID == null) return
                            // Re-read on each tick from the current activity, so it becomes null
                            // once the fragment is detached.
                            preferences = activity?.getSharedPreferences(PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE)
                            val token: String = getTokenFromPreference(mdnsDevice.deviceID, mdnsDevice.deviceIP!!, mdnsDevice.devicePort!!)
                            // timer cancelled if: authorization success
                            if (token.isNotEmpty()) {
		                        // Second network call, on the Timer thread; a null result or a
		                        // detached activity just leaves the Timer to retry one second
		                        // later.
		                        val allControllerInfo = JalnerelOpenApi.getAllControllerInfo(mdnsDevice.deviceIP!!, mdnsDevice.devicePort!!, token)
                                if (activity != null && allControllerInfo != null) {
                                    // save token into preference
                                    mainHandler?.post {
                                        preferences?.edit()?.putString(mdnsDevice.deviceID, token)?.apply()
                                    }
                                    // save panels into list, on the main thread as the other
                                    // devices' Timers write the same maps
                                    val panels = JalnerelPanels(allControllerInfo, activity!!)
                                    mainHandler?.post {
                                        mdnsDevices?.put(mdnsDevice.deviceID!!, mdnsDevice)
                                        jsonMap?.put(mdnsDevice.deviceID!!, allControllerInfo)
                                        bmpMap?.put(mdnsDevice.deviceID!!, panels)
                                        notifyListUpdate()
                                    }
                                    // Read on the Timer thread; postValue delivers true on the
                                    // main looper.
                                    if (hasConnected.value == false) {
                                        hasConnected.postValue(true)
                                    }
                                    // this@apply is this device's Timer; cancelling it stops later
                                    // ticks once authorization succeeds, but its entry stays in
                                    // authTimerMap.
                                    this@apply.cancel()
                                }
                            }
                        }
                    }, 0L, 1000L)
                }.apply {
                    authTimerMap?.put(mdnsDevice.deviceID!!, this)
                }
            }
        }

    }

    /**
     * Tries the stored token first. For example, a stored token for which the controller returns
     * an empty string is dropped and removed, and a new authorization is requested. A null reply
     * keeps the stored token, and the caller's second call decides.
     */
    private fun getTokenFromPreference(deviceId: String?, deviceIP: String, devicePort: Int): String {
        var token: String? = preferences?.getString(deviceId, null)
        if (token != null && token.isNotEmpty()) {
	        val allControllerInfo = JalnerelOpenApi.getAllControllerInfo(deviceIP, devicePort, token)
            if (allControllerInfo != null && allControllerInfo.isEmpty()) {
                token = null
                // remove token from preference if the controller returns no info for it.
                mainHandler?.post {
                    preferences?.edit()?.remove(deviceId)?.apply()
                }
            }
        }
        // Also reached when nothing was stored or the stored value was empty.
        if (token == null) {
            token = JalnerelOpenApi.authorization(deviceIP, devicePort)
        }
        // A null authorization becomes an empty string, which the caller treats as not yet
        // authorized.
        return token.orEmpty()
    }

    /**
     * Copies the values on the calling thread, then submits the copy on a later pass. The list
     * order follows HashMap iteration, not discovery order.
     */
    fun notifyListUpdate() {
        val panels = ArrayList<JalnerelPanels>(bmpMap?.values!!)
        mainHandler?.post {
            adapter?.submitList(panels)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops future ticks; a tick already running finds mainHandler null afterwards,
        // so its ?.post calls do nothing.
        authTimerMap?.forEach { (_, timer) ->
            timer.cancel()
        }
        authTimerMap = null
        mainHandler = null
        // quitSafely lets already-queued messages run, then ends the background thread started in
        // init.
        networkHandler?.looper?.quitSafely()
        networkHandler = null
        adapter = null
        preferences = null
        mdnsDevices?.clear()
        mdnsDevices = null
        // Bitmaps are recycled and cleared from each panel; bmpMap itself is emptied but not set
        // to null.
        bmpMap?.forEach { (_, panels) ->
            panels.bitmap?.recycle()
            panels.bitmap = null
        }
        bmpMap?.clear()
        jsonMap?.clear()
        jsonMap = null
        hasConnected.removeObservers(this)
    }

    inner class ViewHolder(var binding: FragmentOnboardingConnectDeviceListItemBinding, var context: Context)
        : RecyclerView.ViewHolder(binding.root), View.OnFocusChangeListener {

        fun onBind(panels: JalnerelPanels) {
            binding.onboardingConnectDeviceFragmentItemText.text = panels.panels.name
            binding.onboardingConnectDeviceFragmentItemText.typeface = ResourcesCompat.getFont(context, R.font.jalnerel_medium)
            binding.onboardingConnectDeviceFragmentItemPanel.setPanelsBitmap(panels.bitmap)
            binding.onboardingConnectDeviceFragmentItemText.isSelected = true
        }

        /**
         * Only gaining focus changes the background; losing focus leaves the new background in
         * place.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                binding.onboardingConnectDeviceFragmentItem.setBackgroundResource(R.drawable.rounded_rectangle_limed_spruce)
            }
        }

    }
    /**
     * ListAdapter computes list diffs with PanelsDiffCallBack when submitList is called from
     * notifyListUpdate.
     */
    open inner class OnboardingConnectDeviceRecyclerViewAdapter : ListAdapter<JalnerelPanels, ViewHolder>(PanelsDiffCallBack()) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(FragmentOnboardingConnectDeviceListItemBinding.inflate(LayoutInflater.from(parent.context) ,parent,false), parent.context)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.onBind(getItem(position))
        }
    }

    /**
     * Identity is the panel serial number. Contents count as unchanged when the name also matches,
     * so a bitmap change alone does not rebind the row.
     */
    private class PanelsDiffCallBack : DiffUtil.ItemCallback<JalnerelPanels>() {
        override fun areItemsTheSame(oldItem: JalnerelPanels, newItem: JalnerelPanels): Boolean {
            return oldItem.panels.serialNo == newItem.panels.serialNo
        }

        override fun areContentsTheSame(oldItem: JalnerelPanels, newItem: JalnerelPanels): Boolean {
            return oldItem.panels.serialNo == newItem.panels.serialNo && oldItem.panels.name == newItem.panels.name
        }

    }
}
