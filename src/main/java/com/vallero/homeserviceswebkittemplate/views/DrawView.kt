/*
 * Draws a fixed red cubic curve and animates it being traced from its start. Nothing is drawn
 * until startAnimation builds the path. Each frame of its 1-to-0 animator replaces the paint's
 * effect with a dash pattern whose phase reveals more of the curve, then invalidates to redraw.
 */
package com.vallero.homeserviceswebkittemplate.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class DrawView(context: Context, attrs: AttributeSet) :
    View(context, attrs) {

    private var path: Path? = null

    private val paint: Paint

    init {

        paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.RED
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 10f
        val radius = 8f
        paint.pathEffect = CornerPathEffect(radius)
    }

    private fun buildPath() {
        path = Path().apply {
            moveTo(13f, 63f)
            cubicTo(
                369f,
                18f,
                1f,
                437f,
                22f,
                42f //anchor
            )
        }
    }

    private fun updateDashEffect(pathMeasure: PathMeasure, animator: ValueAnimator, animation: ValueAnimator) {
        val dashPath: PathEffect =
            DashPathEffect(floatArrayOf(pathMeasure.length, pathMeasure.length), animator.animatedValue as Float * pathMeasure.length)
        val cornerEffect = CornerPathEffect(8f)

        // ComposePathEffect applies the corner rounding first and then the dash, so the rounding
        // set in init is kept when the effect is replaced.
        paint.pathEffect = ComposePathEffect(dashPath, cornerEffect)
        invalidate()
    }

    fun startAnimation(duration: Long) {
        buildPath()
        // With forceClosed false, the measured length is that of the open curve alone.
        val pathMeasure = PathMeasure(path, false)

        ValueAnimator.ofFloat(1f, 0f)
            .apply {
                interpolator = LinearInterpolator()
                addUpdateListener {
                    updateDashEffect(pathMeasure, this, it)
                }
                setDuration(duration)
                start()
            }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        path?.let {
            canvas!!.drawPath(it, paint)
        }
    }
}
