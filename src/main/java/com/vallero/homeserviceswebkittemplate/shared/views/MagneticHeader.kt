/*
 * Builds a screen header in code: an elevated white card holding one row of action-bar height,
 * with a square back button at the start and a bold title filling the rest. Tapping back asks
 * backClickListener first and finishes the hosting activity unless the listener returns false. XML
 * attributes can set the title text and replace the back icon. Elevation set on the header is
 * passed on to the card, which draws the shadow.
 */
package com.vallero.homeserviceswebkittemplate.shared.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color.BLACK
import android.graphics.Color.TRANSPARENT
import android.graphics.Color.WHITE
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import com.branotor.cloud.R

class MagneticHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Return true to let the back button finish the activity, or false to stop it; with no
     * listener the activity is finished.
     */
    var backClickListener: ((View) -> Boolean)? = null

    private var backButton: AppCompatImageView

    var title: AppCompatTextView

    private var card: CardView

    init {

        setBackgroundColor(TRANSPARENT)
        // Children are not clipped to the bounds or padding, so the card's shadow can draw past
        // them.
        clipChildren = false
        clipToPadding = false
        card = CardView(context).apply {
            id = ViewCompat.generateViewId()
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            cardElevation = 14.0f
            setCardBackgroundColor(WHITE)
        }
        addView(card)

        val padding: Int
        val height: Int
        val tv = TypedValue()
        // Row height comes from the theme's action bar size; when the attribute can't be resolved
        // it is 0 and the row collapses.
        height = if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        } else {
            0
        }
        // Example: a 168px row gives padding 24, so the back icon gets 48px on each side and is
        // fitted into 72px.
        padding = (height / 7f).toInt()

        val layout = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, height)
            id = ViewCompat.generateViewId()
        }
        card.addView(layout)

        backButton = AppCompatImageView(context).apply {
            val innerPadding = 2 * padding
            id = ViewCompat.generateViewId()
            // Square button, as wide as the row is tall.
            layoutParams = RelativeLayout.LayoutParams(height, height).apply {
                addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            }
            setPadding(innerPadding, innerPadding, innerPadding, innerPadding)
            scaleType = ImageView.ScaleType.FIT_CENTER

            setImageResource(R.drawable.ic_arrow_back)

            // The listener runs first and can stop the finish.
            setOnClickListener {
                var confirmClicked = true
                backClickListener?.let { backClick ->
                    confirmClicked = backClick.invoke(it) ?: true
                }
                if (confirmClicked) {
                    // Walk wrapped contexts down to the hosting activity, if any
                    var currentContext: Context? = context
                    // Unwraps ContextWrapper layers until an Activity is found; if none is found,
                    // nothing is finished.
                    while (currentContext is ContextWrapper && currentContext !is Activity) {
                        currentContext = currentContext.baseContext
                    }
                    (currentContext as? Activity)?.finish()
                }
            }
            layout.addView(this)
        }

        title = AppCompatTextView(context).apply {
            id = ViewCompat.generateViewId()
            // Width 0 plus END_OF and ALIGN_PARENT_END makes the title span from the back button
            // to the row's end, so backButton's id must already be set.
            layoutParams = RelativeLayout.LayoutParams(0, height).apply {
                addRule(RelativeLayout.END_OF, backButton.id)
                addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            }
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
            setTypeface(null, Typeface.BOLD)
            layout.addView(this)
        }

        attrs?.let { attributeSet ->
            val a = context.obtainStyledAttributes(
                attributeSet, R.styleable.MagneticHeader, defStyleAttr, 0
            )
            a?.let { attr ->
                with(attr) {
                    // An absent title attribute gives null, which leaves the title empty.
                    title.text = getString(R.styleable.MagneticHeader_title)

                    // The default arrow icon stays unless navIcon is given.
                    getDrawable(R.styleable.MagneticHeader_navIcon)?.also { d ->
                        backButton.setImageDrawable(d)
                    }

                    // The typed array is released here and must not be read after this call.
                    recycle()

                }
            }
        }
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // The visible shadow comes from the card, so the view's elevation is mirrored onto it.
        // The superclass constructor may call this before the card exists.
        @Suppress("SENSELESS_COMPARISON")
        if (card != null) card.cardElevation = elevation
    }
}
