/*
 * Shows a settings plate that slides in when the screen opens and slides out when the activity
 * finishes. It has two focusable entries styled by the same kind of focus listener. onCreate hides
 * the plate, and showPlate then makes it visible and animates it once layout is done. onFocus and
 * onClick then attach the listeners, and the feedback entry's click opens FeedbackActivity.
 */
package me.jalnerel.screenmirror.view.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.databinding.DataBindingUtil
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.databinding.ActivitySettingsBinding
import me.jalnerel.screenmirror.view.BaseFragmentActivity

/**
 * Settings activity, for change settings.
 */
class SettingsActivity : BaseFragmentActivity() {
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        binding.lifecycleOwner = this

        binding.settingsPlate.visibility = View.GONE
        showPlate()
        onFocus()
        onClick()
    }

    /**
     * focus change
     */
    private fun onFocus() {
        // Each view gets its own listener instance; both views must contain descendants tagged
        // "img" and "text", which the listener looks up on every focus change.
        binding.settingsFeedback.onFocusChangeListener = onFocusAnimateListener()
        binding.settingsDarkMode.onFocusChangeListener = onFocusAnimateListener()
    }

    /**
     * Currently only need to change the background color, icon color, text color and elevation.
     */
    private fun onFocusAnimateListener(): View.OnFocusChangeListener {
        return object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                val img = v.findViewWithTag<ImageView>("img")
                val text = v.findViewWithTag<TextView>("text")
                // mutate gives this view its own drawable state, so the tint does not change other
                // views that load the same drawable.
                val drawable = img.drawable.mutate()
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                // Focused views get the circular focused background, a white icon and text, and
                // elevation 6 to raise them; losing focus restores a transparent background, the
                // main-color icon, black text and elevation 0.
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.btn_circle_bg_focused)
                    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this@SettingsActivity, R.color.white))
                    img.setImageDrawable(wrappedDrawable)
                    text.setTextColor(ContextCompat.getColor(this@SettingsActivity, R.color.white))
                    v.elevation = 6f
                } else {
                    v.setBackgroundResource(R.drawable.transparent)
                    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this@SettingsActivity, R.color.jalnerel_main_color))
                    img.setImageDrawable(wrappedDrawable)
                    text.setTextColor(ContextCompat.getColor(this@SettingsActivity, R.color.black))
                    v.elevation = 0f
                }
            }
        }
    }

    private fun onClick() {
        binding.settingsFeedback.setOnClickListener { onFeedBack(it) }
    }

    /**
     * Slides the settings plate in.
     */
    private fun showPlate() {
        binding.settingsPlate.visibility = View.VISIBLE
        // Posted so it runs after layout, when settingsRootLayout.height is measured rather than
        // 0. With a height of 1080 px, the plate moves from its current translationY to -1080 over
        // 200 ms.
        binding.settingsRootLayout.post {
            val animator = ObjectAnimator.ofFloat(binding.settingsPlate,
                    "translationY",
                    -binding.settingsRootLayout.height.toFloat())
            animator.duration = 200
            animator.interpolator = DecelerateInterpolator()
            animator.start()
        }
    }


    /**
     * Animates the plate toward plus the root height, the opposite direction to showPlate, and
     * sets the fade-in and fade-out transition before calling super.finish().
     */
    override fun finish() {
        binding.settingsPlate.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(binding.settingsPlate,
                "translationY",
                binding.settingsRootLayout.height.toFloat())
        animator.duration = 200
        animator.interpolator = DecelerateInterpolator()
        animator.start()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        super.finish()
    }

    private fun onFeedBack(view: View) {
        startActivity(Intent(this, FeedbackActivity::class.java))
    }

    companion object {
        private const val TAG: String = "SettingsActivity"
    }

}
