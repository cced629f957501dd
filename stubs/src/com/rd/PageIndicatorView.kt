package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.bobsfurniture.retail.R

/**
 * Stand-in for the PageIndicatorView library (com.rd), which no registry serves: a row of dots, the
 * selected one in [selectedColor]. Only the members the app calls, plus `count` (attribute `piv_count`).
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var count: Int
    var selection = 0
        private set
    var selectedColor = Color.DKGRAY
        set(value) { field = value; invalidate() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView)
        count = a.getInt(R.styleable.PageIndicatorView_piv_count, 0)
        a.recycle()
    }

    fun setSelected(position: Int) {
        selection = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (count == 0) return
        val radius = height / 2f
        val step = width.toFloat() / count
        for (i in 0 until count) {
            paint.color = if (i == selection) selectedColor else Color.LTGRAY
            canvas.drawCircle(step * i + step / 2, radius, radius * 0.6f, paint)
        }
    }
}
