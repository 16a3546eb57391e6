/*
 * Declares an empty ViewModel with no state or behaviour of its own.
 */
package me.jalnerel.screenmirror.view.fragment

import androidx.lifecycle.ViewModel

class OnboardingConnectDeviceFragmentViewModel : ViewModel()
