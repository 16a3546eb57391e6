/*
 * Holds bindable state for a view: tip text, loading and image flags, and an image resource id.
 */
package me.jalnerel.screenmirror.view.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class OnboardingCheckApiFragmentViewModel : ViewModel() {

    val tips: MutableLiveData<String> = MutableLiveData<String>()
    val isLoading:MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val showImage:MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val imageResource:MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * Both flags start false, while tips and imageResource stay unset until written.
     */
    init {
        isLoading.value = false
        showImage.value = false
    }
}
