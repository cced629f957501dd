/*
 * Sizes a TextureView so that a preview of a given aspect ratio covers the whole measured area,
 * enlarging one side past the spec rather than letting the content be letterboxed. onMeasure first
 * takes the superclass result, then overrides it only when both preview dimensions are non-zero.
 * The init block fills screenSize with the hosting activity's display size.
 */
package com.vallero.homeserviceswebkittemplate.shared.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Point
import android.util.AttributeSet
import android.view.TextureView

class CameraTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextureView(context, attrs, defStyleAttr) {

    private var previewWidth = 0
    private var previewHeight = 0
    private var screenSize = Point()

    init {
        // Walk wrapped contexts down to the hosting activity, if any
        var currentContext: Context? = context
        while (currentContext is ContextWrapper && currentContext !is Activity) {
            currentContext = currentContext.baseContext
        }
        (currentContext as? Activity)?.windowManager?.defaultDisplay?.getSize(screenSize)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        var measuredWidth = MeasureSpec.getSize(widthMeasureSpec)

        val ratio = 1.0 * measuredHeight * previewWidth / previewHeight
        val newHeight = 1.0 * measuredWidth * previewHeight / previewWidth
        if (previewWidth != 0 && previewHeight != 0) {
            // Example: spec 1080x1920 with a 1280x720 preview gives ratio 1920*1280/720 = 3413 >
            // 1080, so the width grows to 3413 and the height stays at 1920.
            if (ratio > measuredWidth) {
                measuredWidth = ratio.toInt()
            } else if (newHeight > measuredHeight) {
                measuredHeight = newHeight.toInt()
            } else {
                // The area already matches the preview ratio, so the dimensions set by
                // super.onMeasure stay.
                return
            }
        }
        // With either preview dimension at zero, this uses the raw spec sizes.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
