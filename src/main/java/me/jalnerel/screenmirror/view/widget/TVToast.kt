/*
 * Shows short banner messages in an app-level window pinned to the top-left corner, tinted by a
 * success or error type, that slide in from the left and later slide back out. The instance path
 * needs setText, then show, which adds the inflated layout to the window manager and animates it
 * in once laid out; dismiss slides it out and removes the window unless show ran again meanwhile,
 * tracked by the shared isShowing flag. The static showTVToast is self-contained: it builds its
 * own window, slides it in, then uses a Timer and a Handler on the caller's looper to slide it out
 * and remove it after displayTime. Both paths swallow any exception silently.
 */
package me.jalnerel.screenmirror.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import java.util.Timer
import java.util.TimerTask
import me.jalnerel.screenmirror.R

/**
 * type picks the background tint: SUCCESS or ERROR; any other value keeps the layout's own
 * background.
 */
class TVToast(private val context: Context, private val type: Int) {
    /**
     * view is the inner item that gets tinted and animated, while root is the whole layout added
     * to and removed from the window.
     */
    private val view: View
    private var msg: CharSequence = ""
    private val layoutParams = WindowManager.LayoutParams()
    private var root: View?
    private var windowManager: WindowManager?
    private var isShowing = false

    init {
        // Inflated with no parent so root can be added to the window manager as a top-level view.
        root = LayoutInflater.from(context).inflate(R.layout.widget_tv_toast, null)
        view = root!!.findViewById(R.id.tv_toast_item)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
        layoutParams.gravity = Gravity.TOP.or(Gravity.START)
        // The window never takes focus or touches, so input reaches the app beneath it, and it
        // keeps the screen on while attached.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.or(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        ).or(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        layoutParams.format = PixelFormat.TRANSPARENT
    }

    fun isShowing(): Boolean {
        return isShowing
    }

    /**
     * isShowing goes false right after the animation starts, not when it ends, so a show() during
     * the 200 ms slide-out flips it back and the end listener leaves the window attached.
     */
    fun dismiss() {
        try {
            if (windowManager != null && context != null) {
                val animator =
                    ObjectAnimator.ofFloat(view, "translationX", 0f, -view.width.toFloat())
                animator.duration = 200
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Only remove the window if it was not shown again while sliding out
                        if (!isShowing()) {
                            // Removal happens synchronously inside the animation callback.
                            windowManager?.removeViewImmediate(root)
                        }
                    }
                })
                animator.start()
                isShowing = false
            }
        } catch (e: Exception) {
        }
    }

    fun show() {
        try {
            if (windowManager != null && context != null) {
                val font = ResourcesCompat.getFont(context, R.font.jalnerel)
                val textView = root!!.findViewById<TextView>(R.id.tv_toast_text)

                textView.typeface = font
                textView.text = msg
                // Kept invisible until laid out, because the width the slide-in offset needs is 0
                // before layout.
                view.visibility = View.INVISIBLE
                if (type == SUCCESS) {
                    view.setBackgroundColor(
                        ResourcesCompat.getColor(
                            context.resources, R.color.success, null
                        )
                    )
                } else if (type == ERROR) {
                    view.setBackgroundColor(
                        ResourcesCompat.getColor(
                            context.resources, R.color.error, null
                        )
                    )
                }

                windowManager?.addView(root, layoutParams)
                // The posted block runs after the view is attached and measured, so view.width is
                // real; a 400 px item slides from -400 to 0 in 200 ms.
                view.post {
                    view.visibility = View.VISIBLE

                    ObjectAnimator.ofFloat(view, "translationX", -view.width.toFloat(), 0f)
                        .setDuration(200).start()
                }
                // Set at once, although the slide-in is still queued.
                isShowing = true
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Empty text is ignored, so the message set before stays in place.
     */
    fun setText(text: CharSequence) {
        if (!TextUtils.isEmpty(text)) {
            this.msg = text
        }
    }

    companion object {
        private val TAG: String = TVToast::class.java.name
        const val SUCCESS = 0
        const val ERROR = 1
        /**
         * These are not used inside this class; displayTime in showTVToast is in milliseconds,
         * since it goes straight to Timer.schedule.
         */
        const val LONG_DURATION_MS = 10200
        const val SHORT_DURATION_MS = 5200

        @JvmStatic
        fun showTVToast(context: Context, text: CharSequence?, displayTime: Int, type: Int) {
            try {
                val windowManager =
                    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                var layoutParams = WindowManager.LayoutParams()
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
                layoutParams.gravity = Gravity.TOP.or(Gravity.START)
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.or(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                ).or(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                layoutParams.format = PixelFormat.RGBA_8888
                // Held in vars so the end listener can drop them once the window is removed.
                var root: View? =
                    LayoutInflater.from(context).inflate(R.layout.widget_tv_toast, null)
                var view: View? = root!!.findViewById(R.id.tv_toast_item)
                view!!.visibility = View.INVISIBLE
                val textView = root!!.findViewById<TextView>(R.id.tv_toast_text)
                val font = ResourcesCompat.getFont(context, R.font.jalnerel)
                textView.typeface = font
                textView.text = text

                if (type == SUCCESS) {
                    view!!.setBackgroundColor(
                        ResourcesCompat.getColor(
                            context.resources, R.color.success, null
                        )
                    )
                } else if (type == ERROR) {
                    view!!.setBackgroundColor(
                        ResourcesCompat.getColor(
                            context.resources, R.color.error, null
                        )
                    )
                }

                windowManager.addView(root, layoutParams)
                // Same deferred reveal as show(), but with a 300 ms slide-in.
                view!!.post {
                    view!!.visibility = View.VISIBLE
                    ObjectAnimator.ofFloat(view, "translationX", -view!!.width.toFloat(), 0f)
                        .setDuration(300).start()
                }

                // Slide the toast out on the calling thread once the display time has passed
                val handler = Handler(Looper.myLooper()!!)
                // TimerTask runs on the timer's background thread, which must not touch views. It
                // cancels that Timer so the thread ends after this one run.
                val timer = Timer()
                // The delay counts from this call and includes the slide-in, e.g. displayTime 5200
                // starts the slide-out about 5.2 s after the call and removes the window about 0.3
                // s later.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        timer.cancel()
                        handler.post {
                            val animator =
                                ObjectAnimator.ofFloat(view, "translationX", 0f, -view!!.width.toFloat())
                            animator.duration = 300
                            animator.addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    // removeView is called only while root is still attached to a
                                    // window.
                                    if (root!!.isAttachedToWindow) {
                                        windowManager.removeView(root)
                                        root = null
                                        view = null
                                    }
                                }
                            })
                            animator.start()
                        }
                    }
                }, displayTime.toLong())
            } catch (e: Exception) {
            }
        }
    }
}
