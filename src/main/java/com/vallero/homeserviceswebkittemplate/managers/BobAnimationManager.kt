/*
 * Plays a one-time mascot animation for each BobAnimation type. The image slides in, a message
 * view fades in and an optional DrawView bubble is started. Handlers on the main looper then
 * schedule the slide-out, fade-out and hide steps. The two shown flags live in this singleton, so
 * each type plays at most once per process, and every delayed step fires 3000 ms after the call.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatImageView
import com.vallero.homeserviceswebkittemplate.views.DrawView

object BobAnimationManager {

    enum class BobAnimation { SHARE, PRODUCT_PLACED }

    private const val slideDuration: Long = 1000
    private const val fadeDelay: Long = 2000
    private const val bubbleShowDelay: Long = 1000
    private const val bubbleHideDelay: Long = 2000
    private const val fadeDuration: Long = 500
    private var shareAnimationShown = false
    private var productPlacedAnimationShown = false

    fun playAnimation(bobImg: AppCompatImageView, msg: AppCompatImageView, view: DrawView?, anim: BobAnimation) {
        // Returns early for a type already played; the flag is set only after all steps are
        // scheduled.
        if ((anim == BobAnimation.PRODUCT_PLACED && productPlacedAnimationShown) || (anim == BobAnimation.SHARE && shareAnimationShown)) return

        // PRODUCT_PLACED moves the image right by its width, and SHARE moves it left.
        val deltaX = if (anim == BobAnimation.PRODUCT_PLACED) 1f else -1f

        bobImg.startAnimation(TranslateAnimation(0f, deltaX * bobImg.width, 0f, 0f).apply {
            duration = slideDuration
            // fillAfter holds the image at its end offset until slideOutImage starts a new
            // animation.
            fillAfter = true
        })

        // 1000 + 2000 = 3000 ms, so the slide-out starts two seconds after the slide-in ends.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            slideOutImage(bobImg, deltaX)
        }, slideDuration + fadeDelay)

        view?.startAnimation(bubbleShowDelay)
        fadeInView(msg)

        // The bubble is hidden at 1000 + 2000 = 3000 ms.
        view?.let { v ->
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                hideView(v)
            }, bubbleShowDelay + bubbleHideDelay)
        }

        when (anim) {
            BobAnimation.PRODUCT_PLACED -> productPlacedAnimationShown = true
            BobAnimation.SHARE -> shareAnimationShown = true
        }
    }

    private fun slideOutImage(bobImg: AppCompatImageView, d: Float) {
        bobImg.startAnimation(TranslateAnimation(
            d * bobImg.width, -d * bobImg.width, 0f, 0f).apply {
            duration = slideDuration
            fillAfter = true
        })
    }

    private fun fadeInView(view: View) {
        view.visibility = View.VISIBLE
        // Alpha is reset to 1 so that a leftover view alpha does not scale the fade animation.
        view.alpha = 1f

        val fadeAnimation = AlphaAnimation(0.0f, 1.0f)
        fadeAnimation.run {
            duration = fadeDuration
            fillAfter = true
        }
        view.startAnimation(fadeAnimation)

        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            fadeOutView(view)
        }, fadeDelay + 2 * slideDuration - 2 * fadeDuration)
    }

    private fun fadeOutView(v: View) {
        val animation: Animation = AlphaAnimation(1.0f, 0.0f)
        animation.run {
            duration = fadeDuration
            fillAfter = true
        }
        v.startAnimation(animation)
        // fillAfter keeps the alpha at 0 once the fade ends.
        v.visibility = View.INVISIBLE
    }

    private fun hideView(view: DrawView) {
        view.visibility = View.GONE
    }
}
