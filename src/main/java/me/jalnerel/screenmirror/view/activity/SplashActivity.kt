/*
 * Shows a banner image that slowly zooms in, then opens the next screen once the zoom has
 * finished. The zoom goes from 1.0 to 1.2 around the image centre over 1500 ms. When it ends,
 * startActivity() reads the stored first-run flag and opens OnboardingActivity if the flag is
 * true, or MainActivity if it is false. A fade transition plays and the splash screen closes.
 * Crash reporting starts before the layout is inflated. The mirroring service state and the alarm
 * state are only written to the log and do not affect which screen opens.
 */
package me.jalnerel.screenmirror.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.appcompat.app.AppCompatActivity

import com.tencent.bugly.crashreport.CrashReport

import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.databinding.ActivitySplashBinding
import me.jalnerel.screenmirror.service.MirrorAlarmReceiver
import me.jalnerel.screenmirror.service.ScreenMirrorService
import me.jalnerel.screenmirror.util.SPUtils

class SplashActivity : AppCompatActivity() {
    private lateinit var binding : ActivitySplashBinding

    companion object {
        const val IS_FIRST_RUN = "IS_FIRST_RUN"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //调用Bugly
        CrashReport.initCrashReport(applicationContext)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        // The window feature must be requested before setContentView, because AppCompat rejects
        // feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)

        initView()
    }

    private fun initView() {
        binding.splashImg.setImageResource(R.mipmap.ic_banner)
        val scaleAnimation = ScaleAnimation(
            1.0f, 1.2f,
            1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        // fillAfter keeps the image at 1.2 scale after the zoom ends, so it does not snap back to
        // its normal size while the next screen is starting.
        scaleAnimation.fillAfter = true
        scaleAnimation.duration = 1500

        //监听动画
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }
            // Navigation is triggered only by the end of the animation, so the splash screen stays
            // for the full 1500 ms duration.
            override fun onAnimationEnd(animation: Animation) {
                startActivity()
            }
            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        //开始动画
        binding.splashImg.startAnimation(scaleAnimation)
    }

    private fun startActivity() {
        // The default of true means a missing key counts as a first run, so a fresh install goes
        // to onboarding.
        val isFirst = SPUtils.get(this, IS_FIRST_RUN, true) as Boolean
        val isServiceRun = ScreenMirrorService.isServiceRunningLiveData()
        Log.d("startActivity", "startActivity: ${isServiceRun.value}")
        val isAlarm = MirrorAlarmReceiver.isIsRunning()
        Log.d("startActivity", "startActivity: ${isAlarm}")
        var mIntent: Intent
        if (isFirst){
           mIntent = Intent(this, OnboardingActivity::class.java)
        }else {
           mIntent = Intent(this, MainActivity::class.java)
        }
        startActivity(mIntent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // finish() takes the splash screen off the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }
}
