/*
 * Searches the local network over mDNS for one service type and keeps matching devices keyed by
 * their id record. It publishes the current set to OnboardingViewModel.mDNSDevices. onCreate
 * creates the view model before rxmdns starts the search, because results are posted to it. The
 * work runs on the io scheduler, and each result is handled on the main thread, where the device
 * map is updated. The subscription is released in onDestroy.
 */
package me.jalnerel.screenmirror.view.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.github.druk.rxdnssd.BonjourService
import com.github.druk.rxdnssd.RxDnssd
import com.github.druk.rxdnssd.RxDnssdBindable
import java.util.HashMap
import java.util.LinkedList
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.databinding.ActivityOnboardingBinding
import me.jalnerel.screenmirror.model.MDNSDevice
import me.jalnerel.screenmirror.view.BaseFragmentActivity
import me.jalnerel.screenmirror.view.viewModel.OnboardingViewModel
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * on-boarding activity.
 */
class OnboardingActivity : BaseFragmentActivity() {
    private var binding: ActivityOnboardingBinding? = null
    private var viewModel: OnboardingViewModel? = null
    private lateinit var rxDnssd: RxDnssd
    private var subscription: Subscription? = null
    private val mDNSDeviceMap = HashMap<String, MDNSDevice>() //use to check duplicate device.

    /**
     * Sets up the layout and view model, then starts searching for devices.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding)
        binding!!.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(OnboardingViewModel::class.java)
        rxmdns()
    }

    /**
     * search devices in LAN
     */
    private fun rxmdns() {
        rxDnssd = RxDnssdBindable(this)
        // Browses this service type in the local domain, then resolves each service and queries
        // its IP records so inet4Address can be filled. A failure ends the search without ending
        // the app.
        subscription = rxDnssd.browse("_nanoleafapi._tcp", "local.")
                .compose(rxDnssd.resolve())
                .compose(rxDnssd.queryIPRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<BonjourService> {
                    override fun call(bonjourService: BonjourService) {
                        // Services with no IPv4 address, or whose md record is not one of the four
                        // listed values, are ignored before any device is built.
                        if (bonjourService.inet4Address == null
                                || !listOf("NL22", "NL29", "NL42", "NL52").contains(bonjourService.txtRecords["md"])) {
                            return
                        }
                        val mDNSDevice = MDNSDevice(bonjourService.serviceName,
                                bonjourService.inet4Address!!.hostAddress,
                                bonjourService.port,
                                bonjourService.txtRecords["id"],
                                bonjourService.txtRecords["md"])
                        // The id record is the map key, so a device seen again replaces its
                        // earlier entry instead of adding a duplicate; a device with no id record
                        // is built but never stored.
                        if (bonjourService.txtRecords["id"] != null) {
                            val id: String = bonjourService.txtRecords["id"].toString()
                            mDNSDeviceMap[id] = mDNSDevice
                        }
                        // A new LinkedList snapshot of every stored device is posted on each
                        // accepted event. For example, with two stored devices the list has two
                        // elements even if this event only refreshed one of them.
                        viewModel?.mDNSDevices?.postValue(LinkedList(mDNSDeviceMap.values))

                    }
                }, Action1<Throwable> { it.printStackTrace() })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the browse chain, so no further results reach the map or the view
        // model after the activity is destroyed.
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        subscription = null
    }


}
