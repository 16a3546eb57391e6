/*
 * Holds a LiveData for a version name string that is created on first read and cannot be replaced
 * from outside.
 */
package me.jalnerel.screenmirror.view.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateViewModel : ViewModel() {
    var versionName: MutableLiveData<String>? = null
        get() {
            // Creating the holder here means any read of versionName returns an instance, even
            // though the type is nullable.
            if (field == null) field = MutableLiveData()
            return field
        }
        private set

    companion object {
        private const val TAG = "UpdateViewModel"
    }
}
