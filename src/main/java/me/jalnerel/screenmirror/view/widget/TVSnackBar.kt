/*
 * Shows a slide-in bar at the left edge of the screen, built from the widget_tv_toast layout, and
 * also builds tinted Material Snackbars. The bar is added into a container found by walking up
 * from a given view. An instance keeps its bar on screen from show() until dismiss(), while the
 * companion's make() shows a bar and schedules its own slide-out after a delay. Companion state
 * such as the snackbar and the two animators is shared by every call, and each new call replaces
 * it. makeOriginSnackBar must run before the companion show() has anything to display.
 */
package me.jalnerel.screenmirror.view.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.snackbar.Snackbar

import java.util.Timer
import java.util.TimerTask

import me.jalnerel.screenmirror.R

/**
 * view is only the starting point for the container search. type picks the background tint, and
 * values other than SUCCESS or ERROR keep the layout's own background.
 */
class TVSnackBar(
    private var view: View,
    private var type: Int = SUCCESS
) {

    /**
     * These hold the same numbers as ERROR and SUCCESS, and show() matches type against them.
     */
    private val error: Int = 1
    private var success: Int = 0
    private var text: CharSequence? = null
    private var context: Context? = null
    /**
     * Becomes true as soon as show() is called and false as soon as dismiss() is called, without
     * waiting for either animation to finish.
     */
    var isShowing: Boolean = false
        private set
    /**
     * These hold the inflated bar and its container, so dismiss() can find the bar again and
     * remove it.
     */
    private var v: View? = null
    private var parent: ViewGroup? = null

    /**
     * The decelerate interpolator eases the slide-in to a stop, and the accelerate interpolator
     * speeds the slide-out away.
     */
    private var barDecelerateInterpolator: Interpolator = DecelerateInterpolator()
    private var barAccelerateInterpolator: Interpolator = AccelerateInterpolator()

    /**
     * These are kept as fields so dismiss() can see whether the slide-in is still running.
     */
    private var onShowAnimator: ObjectAnimator? = null
    private var offShowAnimator: ObjectAnimator? = null

    /**
     * The text is read only when show() inflates the bar, so calling this afterwards does not
     * change a bar already on screen.
     */
    fun setText(text: CharSequence) {
        this.text = text
    }

    /**
     * Each call inflates and adds a new bar and overwrites v, so dismiss() acts only on the bar
     * from the latest call.
     */
    fun show() {
        isShowing = true
        parent = findSuitableParent(view)
        context = parent?.context

        // Inflated without attaching and then added, so v is this toast, not the parent that
        // inflate returns when it attaches, and the lookups below stay inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_tv_toast, parent, false).also { v ->
            this.v = v
            parent?.addView(v)
            v.bringToFront()
            v.findViewById<TextView>(R.id.tv_toast_text).also { tx ->
                tx.text = text
                // context!! throws when no container was found, because parent and context are
                // then null.
                tx.typeface = ResourcesCompat.getFont(context!!, R.font.jalnerel)
            }


            val toastLayout = v.findViewById<ConstraintLayout>(R.id.tv_toast)
            val toastContent = v.findViewById<ConstraintLayout>(R.id.tv_toast_item)

            // With success = 0 and error = 1, type 0 tints green-side "success", type 1 tints
            // "error", and any other value leaves the background unchanged.
            when (type) {
                success -> toastContent.setBackgroundColor(ResourcesCompat.getColor(context!!.resources, R.color.success, null))
                error -> toastContent.setBackgroundColor(ResourcesCompat.getColor(context!!.resources, R.color.error, null))
            }

            // This runs on the UI thread after layout, when width is known. For a 600 px wide bar,
            // translationX becomes -600, which puts it fully past the left edge.
            toastLayout.post {
                toastLayout.translationX = -toastLayout.width.toFloat()
            }

            // Only the end value is given, so the animator reads the current translationX when it
            // starts. That value is the -width set by the runnable queued just above.
            onShowAnimator = ObjectAnimator.ofFloat(toastLayout, "translationX", 0f)?.apply {
                duration = 400
            }

            onShowAnimator?.interpolator = barDecelerateInterpolator

            // Posted after the offset runnable, so it runs second and the slide-in starts from
            // off-screen instead of from 0.
            toastLayout.post {
                onShowAnimator?.start()
            }
        }

    }

    fun dismiss() {
        isShowing = false
        // The slide-out does nothing until show() has set v and parent.
        if (v != null && parent != null) {
            // A null parent means the bar has already been removed, so no slide-out is built.
            if (v?.parent != null)
                v?.findViewById<ConstraintLayout>(R.id.tv_toast)
                    ?.also { toastLayout ->
                        toastLayout.post {
                            // The bar slides back to -width from wherever translationX is at
                            // start. For a 600 px bar this is 0 to -600 over 400 ms.
                            offShowAnimator = ObjectAnimator.ofFloat(
                                toastLayout,
                                "translationX",
                                (-toastLayout.width.toFloat())
                            )
                                    ?.apply { duration = 400 }
                            offShowAnimator!!.interpolator = barAccelerateInterpolator
                            offShowAnimator!!.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {

                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    // The view is removed only once it is fully off-screen.
                                    parent?.removeView(v)
                                }

                                override fun onAnimationCancel(animation: Animator) {

                                }

                                override fun onAnimationStart(animation: Animator) {

                                }
                            })
                            // If the slide-in is still running, the slide-out is chained to its
                            // end so the two animators never drive translationX at once. For
                            // example, dismiss() called 100 ms after show() starts the slide-out
                            // at about 400 ms.
                            if (onShowAnimator != null && onShowAnimator!!.isRunning) {
                                onShowAnimator?.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator) {
                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        offShowAnimator!!.start()
                                    }

                                    override fun onAnimationCancel(animation: Animator) {

                                    }

                                    override fun onAnimationStart(animation: Animator) {
                                    }

                                })
                            } else {
                                offShowAnimator!!.start()
                            }
                        }
                    }
        }
    }

    companion object {
        /**
         * These are milliseconds. make() uses them as the delay before sliding out, and
         * makeOriginSnackBar compares against them exactly.
         */
        const val SHORT_DURATION_MS: Long = 5200
        const val LONG_DURATION_MS: Long = 10200
        const val SUCCESS: Int = 0
        const val ERROR: Int = 1

        private var decelerateInterpolator: Interpolator = DecelerateInterpolator()
        private var accelerateInterpolator: Interpolator = AccelerateInterpolator()
        private var snackbar: Snackbar? = null
        /**
         * These are shared by every make() call, and each call replaces them with its own bar's
         * animators.
         */
        internal var animationOnShow: ObjectAnimator? = null
        internal var animationOffShow: ObjectAnimator? = null

        /**
         * The caller gets no handle back. The bar leaves by itself about displayTime + 400 ms
         * after the call.
         */
        @JvmStatic
        fun make(
            text: CharSequence?,
            view: View,
            type: Int = SUCCESS,
            displayTime: Long = SHORT_DURATION_MS
        ) {

            val parent = findSuitableParent(view)
            val context: Context? = parent?.context

            LayoutInflater.from(context).inflate(R.layout.widget_tv_toast, parent, false).also { v ->
                parent?.addView(v)
                v.bringToFront()
                v.findViewById<TextView>(R.id.tv_toast_text).also { tx ->
                    tx.text = text ?: ""
                    // With no context the typeface is null, and the TextView falls back to its
                    // default font.
                    tx.typeface = context?.let { ResourcesCompat.getFont(it, R.font.jalnerel) }
                }


                val toastLayout = v.findViewById<ConstraintLayout>(R.id.tv_toast)
                val toastContent = v.findViewById<ConstraintLayout>(R.id.tv_toast_item)
                when (type) {
                    SUCCESS -> toastContent.setBackgroundColor(
                        ResourcesCompat.getColor(
                            context!!.resources, R.color.success, null
                        )
                    )
                    ERROR -> toastContent.setBackgroundColor(
                        ResourcesCompat.getColor(
                            context!!.resources, R.color.error, null
                        )
                    )
                }


                toastLayout.post {
                    toastLayout.translationX = -toastLayout.width.toFloat()
                    // Visibility is turned on in the same runnable that moves the bar off-screen,
                    // so it first appears already offset.
                    toastLayout.visibility = View.VISIBLE
                }

                animationOnShow = ObjectAnimator
                    .ofFloat(toastLayout, "translationX", 0f)
                animationOnShow?.duration = 400
                animationOnShow?.interpolator = decelerateInterpolator

                toastLayout.post {
                    animationOnShow?.start()
                }

                // A new Timer is created per call, and run() executes on the timer's own thread.
                // The animator work is posted back to the UI thread through toastLayout.
                Timer().schedule(object : TimerTask() {
                    override fun run() {

                        // The bar is skipped if it has already been detached from its container.
                        if (v.parent != null) {
                            toastLayout.post {
                                animationOffShow = ObjectAnimator
                                    .ofFloat(toastLayout, "translationX", -toastLayout.width.toFloat())
                                animationOffShow!!.duration = 400
                                animationOffShow!!.interpolator = accelerateInterpolator
                                animationOffShow!!.addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animation: Animator) {

                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        parent?.removeView(v)
                                    }

                                    override fun onAnimationCancel(animation: Animator) {

                                    }

                                    override fun onAnimationStart(animation: Animator) {

                                    }
                                })
                                // This uses the same chaining as dismiss(): wait for a running
                                // slide-in before sliding out.
                                if (animationOnShow?.isRunning == true) {
                                    animationOnShow?.addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationRepeat(animation: Animator) {
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            animationOffShow!!.start()
                                        }

                                        override fun onAnimationCancel(animation: Animator) {

                                        }

                                        override fun onAnimationStart(animation: Animator) {
                                        }

                                    })
                                } else {
                                    animationOffShow!!.start()
                                }
                            }
                        }
                    }
                }, displayTime)
            }

        }

        /**
         * Returns the companion so a caller can write makeOriginSnackBar(...).show(). The snackbar
         * is stored in the companion, so a second call before show() replaces the first.
         */
        @JvmStatic
        fun makeOriginSnackBar(
            content: String,
            view: View,
            type: Int,
            displayTime: Long
        ): Companion {
            // Only exact matches pick a length. For example, 3000 falls to else and gets
            // LENGTH_LONG.
            snackbar = when (displayTime) {
                LONG_DURATION_MS -> Snackbar.make(view, content, Snackbar.LENGTH_LONG)
                SHORT_DURATION_MS -> Snackbar.make(view, content, Snackbar.LENGTH_SHORT)
                else -> Snackbar.make(view, content, Snackbar.LENGTH_LONG)
            }
            val parent = findSuitableParent(view)


            // Only SUCCESS and ERROR recolor the bar. parent!! throws when no CoordinatorLayout or
            // FrameLayout is found above the view.
            when (type) {
                SUCCESS -> snackbar?.view?.setBackgroundColor(
                    ResourcesCompat.getColor(
                        parent!!.resources, R.color.success, null
                    )
                )
                ERROR -> snackbar?.view?.setBackgroundColor(
                    ResourcesCompat.getColor(
                        parent!!.resources, R.color.error, null
                    )
                )
            }

            // snackbar_text is the Material Snackbar's message view, and it is made white to stand
            // out on the tinted bar.
            snackbar?.view?.findViewById<TextView>(R.id.snackbar_text)
                ?.setTextColor(Color.WHITE)

            return this
        }


        fun show() {
            // Shows the most recently built snackbar, or does nothing if makeOriginSnackBar has
            // not been called.
            snackbar?.show()
        }

        // Walks up to a CoordinatorLayout or the content frame, else the last FrameLayout seen.
        private fun findSuitableParent(view: View?): ViewGroup? {
            var fallback: ViewGroup? = null
            var v = view
            // A do-while lets a null view pass once through the checks without matching anything,
            // which leaves fallback null.
            do {
                if (v is CoordinatorLayout) {
                    return v
                } else if (v is FrameLayout) {
                    if (v.getId() == android.R.id.content) {
                        return v
                    } else {
                        fallback = v
                    }
                }
                if (v != null) {
                    val parent = v.parent
                    // The top of the hierarchy has a parent that is not a View, which ends the
                    // walk.
                    v = if (parent is View) parent else null
                }
            } while (v != null)
            return fallback
        }
    }


}
