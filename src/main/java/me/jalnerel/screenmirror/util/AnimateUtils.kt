/*
 * Plays short view animations: a scale up and back, a flip that swaps one view for another, and a
 * grow-in from nothing. The two zoom methods use view Animations with fillAfter, so the new scale
 * stays after the 350 ms end; the flip and grow-in use property animators that change the view's
 * real properties. No state is shared, so calls can come in any order.
 */
package me.jalnerel.screenmirror.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation

class AnimateUtils {

    companion object {
        @JvmStatic
        fun setViewZoomIn(v: View) {
            val animationSet = AnimationSet(true)
            // Pivots on the view's centre (0.5 of its own size), so a 100 px wide view draws at
            // 110 px, 5 px wider on each side.
            val scaleAnimation = ScaleAnimation(
                1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f
            )
            scaleAnimation.duration = 350
            scaleAnimation.fillAfter = true
            animationSet.addAnimation(scaleAnimation)
            animationSet.fillAfter = true
            v.clearAnimation()
            v.startAnimation(animationSet)
        }

        @JvmStatic
        fun setViewZoomOut(v: View) {
            val animationSet = AnimationSet(true)
            // Undoes setViewZoomIn by going from 1.1 back to 1.0.
            val scaleAnimation = ScaleAnimation(
                1.1f, 1.0f, 1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f
            )
            scaleAnimation.duration = 350
            scaleAnimation.fillAfter = true
            animationSet.addAnimation(scaleAnimation)
            animationSet.fillAfter = true
            v.clearAnimation()
            v.startAnimation(animationSet)
        }

        @JvmStatic
        fun flipAnimatorXViewShow(oldView: View, newView: View, time: Long) {
            // The old view turns to edge-on and the new one starts edge-on from the other side, so
            // the swap is never seen.
            val animatorOld = ObjectAnimator.ofFloat(oldView, "rotationX", 0f, 90f)
            val animatorNew = ObjectAnimator.ofFloat(newView, "rotationX", -90f, 0f)
            animatorNew.interpolator = OvershootInterpolator(2f)
            animatorOld.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    oldView.visibility = View.GONE
                    // The new view starts only after the old one ends, so the whole flip takes
                    // about twice time.
                    animatorNew.setDuration(time).start()
                    newView.visibility = View.VISIBLE
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            animatorOld.setDuration(time).start()
        }

        @JvmStatic
        fun setZoomInZeroToOne(view: View) {
            val animationSet = AnimatorSet()
            // Starting at 0 hides the view at first; it grows over 600 ms and slows near full
            // size.
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f)
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f)
            animationSet.duration = 600
            animationSet.interpolator = DecelerateInterpolator()
            animationSet.play(scaleXAnimator).with(scaleYAnimator)
            animationSet.start()
        }
    }

}
