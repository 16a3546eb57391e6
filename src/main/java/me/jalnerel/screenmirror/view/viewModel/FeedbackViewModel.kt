/*
 * An empty ViewModel that holds no state and no behaviour.
 */
package me.jalnerel.screenmirror.view.viewModel

import androidx.lifecycle.ViewModel

class FeedbackViewModel : ViewModel()
