package me.jalnerel.screenmirror.adapter.impl

import android.view.View

/**
 * Implementations must handle both calls; pressed tells press from release.
 */
interface OnRecyclerItemPressListener {
    /**
     * 长按回调：按下松开都回调
     */
    fun onPress(pressed: Boolean, view: View)
}
