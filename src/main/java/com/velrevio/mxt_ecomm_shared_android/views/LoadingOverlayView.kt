package com.velrevio.mxt_ecomm_shared_android.views

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils

/**
 * A customizable loading overlay view that can be added to any activity.
 * Provides a progress indicator with optional touch blocking.
 */
class LoadingOverlayView private constructor(context: Context) : RelativeLayout(context) {
    /** Controls whether the overlay blocks user interaction */
    var blockUserInteraction: Boolean = true

    /**
     * Set only by show(). The progressColor setter does nothing while it is null.
     */
    private var progressBar: ProgressBar? = null

    companion object {
        /**
         * Shows a loading overlay in the specified context.
         * @param context The context to show the overlay in
         * @param animated Whether to animate the overlay appearance
         * @return The created LoadingOverlayView instance
         */
        fun show(context: Context, animated: Boolean = true): LoadingOverlayView {
            val overlay = LoadingOverlayView(context)
            
            // Configure view transitions
            overlay.layoutTransition = (overlay.layoutTransition ?: LayoutTransition()).apply {
                // Animates the layout change when a child is removed.
                enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
            }

            // Add rounded background box
            overlay.addView(
                View(context).also { view ->
                    val size = MagneticUtils.dpToPx(context, 120f).toInt()
                    view.layoutParams = LayoutParams(size, size).apply {
                        // TRUE switches on a rule that takes no anchor view.
                        addRule(CENTER_IN_PARENT, TRUE)
                    }

                    view.background = GradientDrawable().apply {
                        val color = Color.parseColor("#80E0E0E0")
                        // Two equal gradient stops give a flat fill. Alpha 0x80 is 128 of 255,
                        // about half transparent.
                        colors = intArrayOf(color, color)

                        cornerRadius = MagneticUtils.dpToPx(context, 8f)
                    }
                }
            )

            // Configure and add progress indicator
            overlay.progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleLarge).apply {
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    addRule(CENTER_IN_PARENT, TRUE)
                }

                isIndeterminate = true
            }
            overlay.addView(overlay.progressBar)

            // Find the hosting activity through the context wrappers and add overlay to it
            var currContext: Context? = context
            // Unwraps context wrappers until an Activity is reached. If none is found, the overlay
            // is returned without ever being attached.
            while (currContext is ContextWrapper && currContext !is Activity) {
                currContext = currContext.baseContext
            }
            (currContext as? Activity)?.addContentView(
                overlay,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )

            // Optional fade-in animation
            if (animated) {
                overlay.startAnimation(AlphaAnimation(0f, 1f).apply {
                    duration = 300
                    // Keeps the final alpha after the animation ends.
                    fillAfter = true
                })
            }
            return overlay
        }
    }
    
    /**
     * Dismisses the loading overlay.
     * @param animated Whether to animate the overlay disappearance
     */
    fun dismiss(animated: Boolean = true) {
        if (animated) {
            startAnimation(AlphaAnimation(1f, 0f).apply {
                duration = 300
                // Holds the faded-out state until the view is removed, so it does not flash back
                // to full opacity.
                fillAfter = true
                setAnimationListener(object: Animation.AnimationListener {
                    // Removal waits for the fade to finish. If the view is already detached, the
                    // parent is null and nothing happens.
                    override fun onAnimationEnd(animation: Animation?) {
                        (parent as? ViewGroup)?.removeView(this@LoadingOverlayView)
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationStart(animation: Animation?) {}
                })
            })
        } else {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    /**
     * Property to change the progress indicator color.
     */
    var progressColor: Int = 0
        set(value) {
            field = value
            // BlendModeColorFilter exists only from API 29. Both branches apply the same SRC_ATOP
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For Android 10 (Q) and above, use BlendModeColorFilter
                progressBar?.indeterminateDrawable?.colorFilter = BlendModeColorFilter(value, BlendMode.SRC_ATOP)
            } else {
                // For older versions, use PorterDuff mode
                progressBar?.indeterminateDrawable?.setColorFilter(value, PorterDuff.Mode.SRC_ATOP)
            }
            
            progressBar?.invalidate()
        }

    /**
     * Intercepts touch events to block user interaction when enabled.
     * @return true if interaction is blocked, otherwise the default handling result
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // While blocking, every touch is consumed, so views underneath never receive it.
        return if (!blockUserInteraction) {
            if (event?.actionMasked == MotionEvent.ACTION_UP) {
                performClick()
            }
            super.onTouchEvent(event)
        } else true
    }
    
    override fun performClick(): Boolean {
        // Reports no click handled and runs no click listener while interaction is blocked.
        return if (!blockUserInteraction) {
            super.performClick()
        } else false
    }
}
