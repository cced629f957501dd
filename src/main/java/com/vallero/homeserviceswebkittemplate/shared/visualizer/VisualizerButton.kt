/*
 * Image view button that gives its own press feedback: a press dims it to half opacity and records
 * its bounds, and moving outside those bounds or cancelling restores full opacity. Releasing
 * restores opacity too, and it triggers a click only if the pointer is still inside the recorded
 * bounds.
 */
package com.vallero.homeserviceswebkittemplate.shared.visualizer

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class VisualizerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    // bounds captured on press, used to check whether the pointer is still inside
    private var hitRect: Rect = Rect()

    init {
        setOnTouchListener { v, event ->

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // The hit rect is in the parent's coordinates, so isPointerInside shifts the
                    // event's view-local point by the view's position before comparing.
                    v.getHitRect(hitRect)
                    v.alpha = 0.5F
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    v.getHitRect(hitRect)
                    v.alpha = 0.5F
                }

                MotionEvent.ACTION_CANCEL -> {
                    v.alpha = 1.0F
                }

                MotionEvent.ACTION_UP -> {
                    v.alpha = 1.0F

                    if (isPointerInside(v, event)) {
                        v.performClick()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!isPointerInside(v, event)) {
                        v.alpha = 1.0F
                    }
                }

                else -> {
                    // just ignore
                }
            }

            // Consuming every event keeps the rest of the gesture coming to this listener.
            true
        }
    }

    /**
     * Example: with the view at x=100, a touch at local x=20 is tested as 120.
     */
    private fun isPointerInside(v: View, event: MotionEvent) = hitRect.contains(
        Math.round(v.x + event.x),
        Math.round(v.y + event.y)
    )
}
