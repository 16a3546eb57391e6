/*
 * Runs an onboarding check: it asks for screen-capture permission, mirrors a scaled-down copy of
 * the screen to each device chosen earlier while a bundled video plays, then restores those
 * devices and offers feedback or the main screen. onCreateView copies the devices and their
 * controller JSON from the activity-scoped OnboardingViewModel and builds a JalnerelPanels for
 * each device. onActivityResult turns these into PanelsLayout objects and hands them to a private
 * ControllersFragment. It then posts the mirror start to handler at once and showColorView three
 * seconds later. When the video ends, mirroring stops, the dialog opens and resetState sends each
 * device its saved colour mode on its own thread.
 */
package me.jalnerel.screenmirror.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.MediaController
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import me.jalnerel.plug.panel.JalnerelPanels
import me.jalnerel.plug.panel.api.JalnerelOpenApi
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.api.JalnerelOpenAPI
import me.jalnerel.screenmirror.api.JalnerelOpenAPI.PanelsLayout
import me.jalnerel.screenmirror.databinding.FragmentOnboardingApiCheckBinding
import me.jalnerel.screenmirror.model.MDNSDevice
import me.jalnerel.screenmirror.util.ReportUtils
import me.jalnerel.screenmirror.util.SPUtils
import me.jalnerel.screenmirror.view.activity.FeedbackActivity
import me.jalnerel.screenmirror.view.activity.MainActivity
import me.jalnerel.screenmirror.view.viewModel.OnboardingViewModel
import me.jalnerel.screenmirror.view.widget.TVDialog
import me.jalnerel.screenmirror.view.widget.TVSnackBar
import org.json.JSONObject

/**
 * The device maps are read from the activity's OnboardingViewModel rather than from arguments, so
 * they must be filled before this fragment's view is created.
 */
class OnboardingCheckApiFragment : Fragment(){



    /**
     * Shared with the hosting activity; it supplies colorTestMap and colorTestJsonMap, both keyed
     * by the same device id.
     */
    private val activityViewModel: OnboardingViewModel by activityViewModels()

    private lateinit var binding: FragmentOnboardingApiCheckBinding
    private lateinit var viewModel: OnboardingCheckApiFragmentViewModel


    /**
     * Maps each device id to the panels built from that device's controller JSON; resetState reads
     * the saved state from these, and onDestroy recycles their bitmaps.
     */
    private var panelsMap: HashMap<String, JalnerelPanels>? = HashMap()



    /**
     * Not added to any fragment manager in this class; it is used only to hold layouts and to
     * start and stop mirroring.
     */
    private val controllersFragment = ControllersFragment()

    private var colorTestJsonMap: HashMap<String, String>? = HashMap()
    private var colorTestMap: HashMap<String, MDNSDevice>? = HashMap()

    /**
     * Filled in the same order as sendMDnsInfoList in onActivityResult, so position i in each list
     * refers to the same device.
     */
    private var tokenList: MutableList<String> = mutableListOf()

    private var networkHandler: Handler? = null
    /**
     * Bound to the looper of the thread that constructs the fragment, and the !! throws if that
     * thread has no looper; the mirror start and the delayed colour view both run there.
     */
    private var handler: Handler? = Handler(Looper.myLooper()!!)


    init {
        // Background looper thread backing networkHandler
        Thread {
            Looper.prepare()
            networkHandler = Handler(Looper.myLooper()!!)
            Looper.loop()
        }.start()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding_api_check, container, false)
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(OnboardingCheckApiFragmentViewModel::class.java)


        colorTestMap = activityViewModel.colorTestMap.value

        colorTestJsonMap = activityViewModel.colorTestJsonMap.value
        // A device whose controller JSON is empty, or any device when there is no context, gets no
        // panels entry, so resetState skips it and PanelsLayout later receives null for it.
        activityViewModel.colorTestJsonMap.value?.forEach { (deviceId, controllerInfo) ->
            if (controllerInfo.isNotEmpty()){
                context?.let {
                    panelsMap?.put(deviceId, JalnerelPanels(controllerInfo, requireContext()))
                }
            }
        }



        binding.viewModel = viewModel
        // The permission prompt opens as soon as the view is created; the check carries on in
        // onActivityResult.
        startChecking()
        return binding.root
    }


    private fun startChecking() {

        viewModel.isLoading.postValue(true)
        screenCaptureApi()
    }

    /**
     * Ties the capture request to its result; the first request and every re-request use it.
     */
    private val REQUEST_CODE_MIRROR = 101
    private fun screenCaptureApi() {

        viewModel.tips.postValue(resources.getString(R.string.check_screen_capture_api))
        try {
            // Any exception here is only reported, for example the cast failing when there is no
            // activity; the check then waits with no request pending.
            val mediaProjectionManager = activity?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val intent = mediaProjectionManager.createScreenCaptureIntent()
            startActivityForResult(intent, REQUEST_CODE_MIRROR)
        } catch (e: Exception) {
            ReportUtils.reportBugly("Screen Capture Api Error.", ReportUtils.Type.AppCanNotRecordScreen, activity)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_MIRROR == requestCode) {
            val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            // Activity.display exists only from API 30; older releases use
            // WindowManager.defaultDisplay.
            val realDisplay: Display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity?.display!!
            } else {
                windowManager.defaultDisplay
            }


            val displayMetrics = DisplayMetrics()
            // getRealMetrics gives the full display size, including areas taken by system bars.
            realDisplay.getRealMetrics(displayMetrics)


            // The capture is a third of the real size: 1920 x 1080 gives 640 x 360 and a centre of
            // 320, 180.
            val screenWidth = (displayMetrics.widthPixels * 0.33333334f).toInt()
            val screenHeight = (displayMetrics.heightPixels * 0.33333334f).toInt()

            val centerX = screenWidth/2
            val centerY = screenHeight/2

            // One parameter object is shared by every device's layout; its sixth value is 0.3
            // times the same third, about 0.1.
            val layoutParameter = JalnerelOpenAPI.PanelsLayout.PanelsLayoutParameter(
                false,
                true,
                0,
                centerX,
                centerY,
                0.3 * 0.33333334f,
                screenWidth,
                screenHeight, true
            )

            val panelsLayoutMap: HashMap<String, PanelsLayout> = hashMapOf()
            val sendMDnsInfoList: MutableList<MDNSDevice> = mutableListOf()

            // Every device here needs an entry in colorTestJsonMap, or the !! throws.
            colorTestMap?.forEach { (deviceId, mdnsDevice) ->
                val token = activity?.getSharedPreferences(ControllersFragment.PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE)?.getString(deviceId, "")!!
                tokenList.add(token)
                sendMDnsInfoList.add(mdnsDevice)
                val jsonObj = JSONObject(colorTestJsonMap!![deviceId]!!)
                val panelsLayout = PanelsLayout(jsonObj, panelsMap!![deviceId])
                panelsLayout.layoutParameter = layoutParameter
                // Layouts are keyed by device name, not id, so two devices with the same name
                // leave only the later layout.
                panelsLayoutMap[mdnsDevice.deviceName!!] = panelsLayout

                // Runs once per device with the growing map, so the fragment ends up holding every
                // device's layout.
                controllersFragment.setPairedLayouts(panelsLayoutMap)
                viewModel.tips.postValue(resources.getString(R.string.now_send_color))

                // Scheduled inside the loop, so each device adds its own delayed call three
                // seconds out.
                handler?.postDelayed({
                    showColorView()
                }, 3000)

            }


            try {

                // Called after the loop, so tokenList and sendMDnsInfoList hold every device
                // before mirroring starts.
                postColor(resultCode, data, screenWidth, screenHeight, sendMDnsInfoList)

            } catch (e: Exception) {
                ReportUtils.reportBugly(resources.getString(R.string.app_cannot_record_screen), ReportUtils.Type.AppCanNotRecordScreen, activity)
            }


        } else {
            // A refusal shows an error and raises the prompt again with the same request code, so
            // the user cannot pass this step without granting capture.
            TVSnackBar.make(resources.getString(R.string.please_accept_promission), binding.root, TVSnackBar.ERROR, TVSnackBar.LONG_DURATION_MS)
            val mediaProjectionManager = activity?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val intent = mediaProjectionManager.createScreenCaptureIntent()
            startActivityForResult(intent, REQUEST_CODE_MIRROR)
        }
    }


    /**
     * Posts rather than calling directly, so mirroring starts on handler's looper after
     * onActivityResult returns and ahead of the three-second colour view.
     */
    private fun postColor(resultCode: Int, data: Intent?, screenWidth: Int, screenHeight: Int, sendMDnsInfoList: MutableList<MDNSDevice>) {


        handler?.post {
            controllersFragment.startScreenMirrorForTest(resultCode, data, screenWidth, screenHeight, tokenList, sendMDnsInfoList, activity)
        }

    }


    /**
     * Plays the bundled raw video on screen while the mirrored capture goes to the devices; the
     * test ends when the video does.
     */
    private fun showColorView() {

        binding.onboardingApiCheckFragmentVideo.visibility = View.VISIBLE
        binding.onboardingApiCheckFragmentVideo.setMediaController(MediaController(activity))
        val uri = "android.resource://${activity?.packageName}/${R.raw.video}"
        binding.onboardingApiCheckFragmentVideo.setVideoPath(uri)
        binding.onboardingApiCheckFragmentVideo.start()
        // Mirroring stops before the dialog appears, and devices are restored last.
        binding.onboardingApiCheckFragmentVideo.setOnCompletionListener {

            binding.onboardingApiCheckFragmentVideo.visibility = View.GONE
            controllersFragment.stopScreenMirror(activity)
            showDialog()
            binding.onboardingApiCheckFragmentPbar.visibility = View.GONE
            binding.onboardingApiCheckFragmentTips.text = resources.getString(R.string.done)

            resetState()
        }


    }



    // Restores each device's previous colour mode after the test
    private fun resetState() {
        // Only devices that got panels in onCreateView are restored, using the state their
        // controller JSON held then. Each request runs on a new thread because Android forbids
        // network work on the main thread. A colour mode other than ct, hs or effect sends
        // nothing.
        panelsMap?.forEach { (deviceId, jalnerelPanels) ->
            val mDnsDevice = colorTestMap?.get(deviceId)
            val token = activity?.getSharedPreferences(ControllersFragment.PAIRED_DEVICE_PREFERENCES, Context.MODE_PRIVATE)?.getString(deviceId, "")
            when (jalnerelPanels.panels.state?.colorMode) {
                "ct" -> {
                    Thread{
                        JalnerelOpenApi.setCCT(mDnsDevice?.deviceIP,
                            mDnsDevice?.devicePort!!,
                            token!!,
                            jalnerelPanels.panels.state!!.ct!!.value!!,
                            jalnerelPanels.panels.state!!.brightness!!.value!!,
                            jalnerelPanels.panels.state!!.on!!.value!!
                        )
                    }.start()
                }

                "hs" -> {
                    Thread {
                        JalnerelOpenApi.setHSV(
                            mDnsDevice?.deviceIP,
                            mDnsDevice?.devicePort!!,
                            token!!,
                            jalnerelPanels.panels.state!!.brightness!!.value!!,
                            jalnerelPanels.panels.state!!.hue!!.value!!,
                            jalnerelPanels.panels.state!!.sat!!.value!!,
                            jalnerelPanels.panels.state!!.on!!.value!!
                        )
                    }.start()

                }
                "effect" -> {
                    // Brightness and power are sent again after the scene when setScene returns
                    // non-null or the selected effect name contains an asterisk.
                    Thread{
                        if (JalnerelOpenApi.setScene(mDnsDevice?.deviceIP,
                                mDnsDevice?.devicePort!!,
                                token!!,
                                jalnerelPanels.panels.effects!!.select) != null || jalnerelPanels.panels.effects!!.select!!.contains("*")){
                            JalnerelOpenApi.setBrightness(mDnsDevice.deviceIP,
                                mDnsDevice.devicePort!!,
                                token,
                                jalnerelPanels.panels.state!!.brightness!!.value!!,
                                jalnerelPanels.panels.state!!.on!!.value!!
                            )
                        }
                    }.start()
                }
            }
        }
    }


    private fun showDialog() {

        // Both buttons close the dialog and finish the activity; only the start-main path writes
        // false under OnboardingFragment.IS_FIRST_RUN.
        val tvDialog = TVDialog(requireContext())
        tvDialog.setTitle(R.string.is_has_error)
        tvDialog.setOkOnclickListener(resources.getString(R.string.error_report), object : TVDialog.OkOnclickListener {
            override fun onOkOnclick(view: View) {
                if (tvDialog.isShowing) {
                    tvDialog.dismiss()
                }
                val intent = Intent(context, FeedbackActivity::class.java)
                startActivity(intent)
                activity?.finish()
            }
        })
        tvDialog.setCancelOnclickListener(resources.getString(R.string.start_main), object : TVDialog.CancelOnclickListener {
            override fun onCancelClick(view: View) {
                if (tvDialog.isShowing) {
                    tvDialog.dismiss()
                }
                SPUtils.put(activity, OnboardingFragment.IS_FIRST_RUN, false)
                val intent = Intent(context, MainActivity::class.java)
                startActivity(intent)
                activity?.finish()
            }
        })
        tvDialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delayed colour view and a mirror start not yet run are dropped with the screen.
        handler?.removeCallbacksAndMessages(null)
        // Lets the background looper thread end once its queued messages have run.
        networkHandler?.looper?.quitSafely()
        // Stops mirroring in case the screen is destroyed before the video completes.
        controllersFragment.stopScreenMirror(activity)

        // Recycling frees each panel's bitmap memory, and nulling the field keeps later code from
        // touching a recycled bitmap.
        panelsMap?.forEach { (key, value) ->
            value.bitmap?.recycle()
            value.bitmap = null
        }
        panelsMap?.clear()
    }
	

    companion object {
			private val TAG = OnboardingCheckApiFragment::class.java.name
    }
}
