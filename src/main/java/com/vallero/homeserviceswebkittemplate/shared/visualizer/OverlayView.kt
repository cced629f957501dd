/*
 * Shows a full-screen dimmed overlay on top of the current activity, with a header, subheader and
 * image chosen by an OverlayStyle, and removes it with a fade. The init block inflates the content
 * and looks up its views first. show then applies the style, adds the overlay to the activity's
 * content and fades it in from zero alpha. Dismissing, from the close button or a caller, posts a
 * 300 ms fade-out whose end listener runs the style's onDismiss once and detaches the view.
 */
package com.vallero.homeserviceswebkittemplate.shared.visualizer

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication

class OverlayView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Shows an OverlayView for the specific overlay style.
         */
        fun show(overlayStyle: OverlayStyle): OverlayView? {
            // Without a current activity there is nothing to attach to, so no overlay is created
            // and null is returned.
            val currentActivity =
                WebkitApplication.getInstance().currentActivity ?: return null
            return OverlayView(currentActivity).run {
                // Runs after the constructor, so the header, subheader and image views found in
                // init are already set when the texts and image are applied.
                setOverlayStyle(overlayStyle)
                currentActivity.addContentView(
                    this,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // Alpha is zeroed right after attaching, and the 300 ms fade to 1 is posted to the
                // main looper, so the overlay first appears fully transparent.
                alpha = 0f
                Handler(Looper.getMainLooper()).post {
                    animate().setDuration(300).alpha(1f).start()
                }
                this
            }
        }
    }

    /**
     * Current overlay style. (see OverlayStyle class)
     */
    private var style = OverlayStyle.Initial

    private val inflatedView: View
    private val overlayLayout: ConstraintLayout
    private var headerView: AppCompatTextView? = null
    private var subHeaderView: AppCompatTextView? = null
    private var imageView: AppCompatImageView? = null
    /**
     * Set on the first animation end and never reset, so onDismiss and removal run at most once
     * even if dismiss is called again.
     */
    private var dismissHandled = false

    /**
     * Fades the view out, then triggers the onDismiss callback and removes the view from its parent.
     */
    private fun fadeOutAndRemove() {
        animate()
            .setDuration(300)
            .alpha(0f)
            .setListener(object : Animator.AnimatorListener {
                // Android calls end after cancel too, so the end path alone runs onDismiss once and
                // detaches the view, and an interrupted fade still dismisses the overlay.
                override fun onAnimationEnd(animation: Animator) {
                    if (dismissHandled) return
                    dismissHandled = true
                    this@OverlayView.style.onDismiss?.invoke()
                    removeFromParent()
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            .start()
    }

    /**
     * Does nothing when the view is already detached, since the parent cast then yields null.
     */
    private fun removeFromParent() {
        (parent as? ViewGroup)?.removeView(this@OverlayView)
    }

    /**
     * Sets the OverlayView overlay style.
     */
    private fun setOverlayStyle(overlayStyle: OverlayStyle) {
        style = overlayStyle
        when (overlayStyle) {
            OverlayStyle.Initial -> {
                headerView?.text = context.getString(R.string.scanRoomHeader)
                subHeaderView?.text = context.getString(R.string.scanRoomSubText)
                imageView?.setImageResource(R.drawable.img_scan_room)
            }

            OverlayStyle.TrackingChanged -> {
                headerView?.text = context.getString(R.string.troubleScanningHeader)
                subHeaderView?.text = context.getString(R.string.troubleScanningSubtext)
                imageView?.setImageResource(R.drawable.img_trouble_scanning)
            }
        }
    }

    /**
     * The result is Handler.post's: true when the fade-out was queued on the main looper, not that
     * it has finished.
     */
    fun dismiss(): Boolean {
        return Handler(Looper.getMainLooper()).post {
            fadeOutAndRemove()
        }
    }

    /**
     * Ensures that the layout is invalidated.
     */
    fun refreshLayout() {
        overlayLayout.invalidate()
    }

    init {
        // ARGB colour with alpha 0x80, so the activity behind shows through dimmed.
        setBackgroundColor(Color.parseColor("#80000000"))

        // Inflated without attaching, so RelativeLayout params that centre it can be set before it
        // is added.
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_visualizer_overlay, this, false)
        view.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                addRule(CENTER_IN_PARENT)
            }
        addView(view)
        inflatedView = view

        // These lookups search this view's children, so they work only after the inflated view is
        // added above.
        overlayLayout = findViewById(R.id.overlayConstraintLayout)
        val overlayCloseButton = findViewById<AppCompatTextView>(R.id.overlayClose)
        overlayCloseButton.setBackgroundColor(ConfigurationsManager.instance.primaryColor)
        overlayCloseButton.setOnClickListener {
            dismiss()
        }

        headerView = findViewById(R.id.overlayHeader)
        subHeaderView = findViewById(R.id.overlaySubHeader)
        imageView = findViewById(R.id.overlayImage)
        refreshLayout()
    }
}
