/*
 * Exposes a mirroring flag as LiveData. onMirroring has the View-parameter shape of a click
 * handler; it logs and then posts false to the flag.
 */
package me.jalnerel.screenmirror.view.viewModel

import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StartAppViewModel : ViewModel() {
    var isMirroring: MutableLiveData<Boolean> = MutableLiveData()


    fun onMirroring(view: View) {
        Log.d("TAG", "onMirroring")
        // postValue delivers the change on the main thread later, so observers do not see it
        // during this call.
        isMirroring.postValue(false)
    }
}
