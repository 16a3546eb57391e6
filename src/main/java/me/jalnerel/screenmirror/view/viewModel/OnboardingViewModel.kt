/*
 * Holds three observable holders a screen can share: a linked list of MDNSDevice values and two
 * string-keyed maps. Each starts with no value, so observers get nothing until a value is set.
 */
package me.jalnerel.screenmirror.view.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.HashMap
import java.util.LinkedList
import me.jalnerel.screenmirror.model.MDNSDevice

class OnboardingViewModel : ViewModel() {
    val mDNSDevices = MutableLiveData<LinkedList<MDNSDevice>>()
    val colorTestMap = MutableLiveData<HashMap<String, MDNSDevice>>()
    val colorTestJsonMap = MutableLiveData<HashMap<String, String>>()
}
