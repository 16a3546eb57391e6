/*
 * Shows a banner inflated into a parent ViewGroup: it slides down from above its own height on
 * show, and slides back up and is removed on dismiss. The text is either a CharSequence or a
 * string resource read at show time, and an optional icon is shown or hidden. The showing flag
 * stops a second show or dismiss from repeating the work. dismissDelay pairs show with a timed
 * dismiss, and dismiss chains its slide-out after any slide-in that is still running.
 */
package me.jalnerel.screenmirror.view.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import java.util.Timer
import java.util.TimerTask
import me.jalnerel.screenmirror.R

/**
 * The primary constructor only stores the parent, so text stays null unless a secondary
 * constructor supplies text or a string resource.
 */
class TVTopPopup(parent: ViewGroup) {
    private var context: Context? = null
    private var textResId: Int? = null
    private var iconResId: Int? = null
    internal var parent: ViewGroup? = null
    internal var v: View? = null
    private var text: CharSequence? = null
    /**
     * Set true at the start of show and cleared only inside the block that dismiss posts, so a
     * show call before that block runs still does nothing.
     */
    internal var showing: Boolean = false
    private var decelerateInterpolator: Interpolator? = DecelerateInterpolator()
    internal var accelerateInterpolator: Interpolator? = AccelerateInterpolator()
    internal var animationOnShow: ObjectAnimator? = null
    internal var animationOffShow: ObjectAnimator? = null

    constructor(text: CharSequence, iconResId: Int?, parent: ViewGroup) : this(parent) {
        this.text = text
        this.iconResId = iconResId
        this.parent = parent
    }

    /**
     * Text given as a resource id is resolved only in show, using the parent's context.
     */
    constructor(textResId: Int, iconResId: Int?, parent: ViewGroup) : this(parent) {
        this.textResId = textResId
        this.iconResId = iconResId
        this.parent = parent
    }

    init {
        this.parent = parent
    }

    fun isShowing(): Boolean {
        return showing
    }

    /**
     * Calls show, which does nothing if already showing, then schedules one dismiss; for example,
     * dismissDelay(2000) starts the slide-out about 2 s later. run executes on the Timer's own
     * thread, and cancelling the timer inside run ends it after this single task.
     */
    fun dismissDelay(millisecond: Long) {
        show()
        var timer: Timer? = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                timer?.cancel()
                dismiss()
                timer = null
            }
        }, millisecond)
    }

    fun show() {
        if (!showing) {
            showing = true
            context = parent?.context
            // Inflated without attaching so that addView on the next line is the one place the
            // view joins the parent.
            v = LayoutInflater.from(context).inflate(R.layout.widget_tv_popups, parent, false)
            parent?.addView(v)
            val root = v?.findViewById<ConstraintLayout>(R.id.widget_popups_root)
            root?.visibility = View.INVISIBLE
            var textView = v?.findViewById<TextView>(R.id.widget_popups_tips)
            // A resource id takes priority over any CharSequence and replaces it.
            if (textResId != null) {
                text = context?.resources?.getString(textResId!!)
            }
            textView?.text = text
            // context comes from parent, so this fails if parent is null.
            val typeface=ResourcesCompat.getFont(context!!, R.font.jalnerel)
            textView?.typeface=typeface
            var imageView = v?.findViewById<ImageView>(R.id.widget_popups_tips_icon)
            // With no icon the ImageView is GONE, so it takes no space in the layout.
            if (iconResId == null) {
                imageView?.visibility = View.GONE
            } else {
                imageView?.setImageResource(iconResId!!)
            }
            root?.visibility = View.VISIBLE
            // Start above the visible area, then slide down into place
            root?.post {
                // Runs after layout, when the height is known; a root 120 px tall starts at
                // translationY -120.
                root.translationY = -root.height.toFloat()
            }
            // Given only an end value, the animator reads the start value when it starts; the
            // posted start below runs after the offset post, so it animates from -height to 0.
            animationOnShow = ObjectAnimator.ofFloat(root, "translationY", 0f)
            animationOnShow?.duration = 600
            animationOnShow?.interpolator = decelerateInterpolator
            animationOnShow?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    root?.post {
                        root.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            root?.post {
                animationOnShow?.start()
            }
        }
    }

    fun dismiss() {
        if (showing) {
            if (v == null || parent == null) {
                return
            }

            // A view already removed from its parent needs no slide-out.
            if (v?.parent == null) {
                return
            }
            val root = v?.findViewById<ConstraintLayout>(R.id.widget_popups_root)

            if (root != null) {
                if (root.visibility == View.VISIBLE) {
                    root.post {
                        // Mirrors show: 600 ms, ending one full height above the resting position,
                        // but accelerating instead of decelerating.
                        animationOffShow = ObjectAnimator.ofFloat(root, "translationY", -root.height.toFloat())
                        animationOffShow!!.duration = 600
                        animationOffShow!!.interpolator = accelerateInterpolator
                        animationOffShow!!.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {
                            }

                            override fun onAnimationCancel(animator: Animator) {
                            }

                            override fun onAnimationEnd(animator: Animator) {
                                root.post {
                                    root.visibility = View.GONE
                                }
                                // The view is detached only after the slide-out ends, so it stays
                                // visible while it moves.
                                parent?.removeView(v)
                            }

                            override fun onAnimationRepeat(animator: Animator) {
                            }
                        })
                        // Wait for the show animation to finish before sliding out
                        if (animationOnShow != null && animationOnShow!!.isRunning) {
                            animationOnShow?.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animator: Animator) {
                                }

                                override fun onAnimationCancel(animator: Animator) {
                                }

                                override fun onAnimationEnd(animator: Animator) {
                                    // Runs when the slide-in has finished, so the slide-out starts
                                    // from position 0.
                                    animationOffShow!!.start()
                                }

                                override fun onAnimationRepeat(animator: Animator) {
                                }
                            })
                        } else {
                            animationOffShow!!.start()
                        }
                        showing = false
                    }
                }
            }
        }
    }
}
