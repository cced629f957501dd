/*
 * Shows a full-screen, transparent guidance dialog over the GL surface, together with a foreground
 * layout inflated into that surface's parent. open builds the overlay and then shows the dialog.
 * Dismissing the dialog, including by touching outside it, calls close. close then removes the
 * overlay and dismisses the dialog on the main thread. A non-null foregroundImageLayout means the
 * overlay is in place.
 */
package com.branotor.cloud.views

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.constraintlayout.widget.ConstraintLayout

import com.branotor.cloud.R
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.rendering.MXT_GLSurfaceView

class ScanningGuidance(
    var fragment: MXT3DCloudFragment,
    var mxt_GLSurface: MXT_GLSurfaceView
) {
    private var scanDialog: Dialog? = null
    private var foregroundImageLayout: ConstraintLayout? = null

    private fun setUpBackground() {
        val context: Context = fragment.requireContext()

        // Inflates only when no overlay is held, so repeated open calls do not stack copies.
        if (foregroundImageLayout == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a root attaches the layout and returns that root
            val root = inflater.inflate(R.layout.view_foreground_image, mxt_GLSurface.parent as ViewGroup) as ConstraintLayout
            // Searches the attached root's descendants. The particle view in this layout is hidden
            // with GONE.
            foregroundImageLayout = root.findViewById<View>(R.id.foregroundImageLayout) as ConstraintLayout
            (root.findViewById<View>(R.id.blurParticleView) as BlurParticleView).visibility = View.GONE
        }
    }

    private fun showDialog() {
        val context: Context = fragment.requireContext()
        // Each call creates a new Dialog and replaces the stored reference.
        scanDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.view_scanning_guidance)
            setCanceledOnTouchOutside(true)

            setOnDismissListener {
                close()
            }

            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            // Sizes the window to the full display in pixels.
            window?.setLayout(width, height)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }.apply {
            show()
        }
    }

    fun close() {
        // Posting to the main looper lets close be called from any thread, while the view changes
        // still run on the main thread.
        Handler(Looper.getMainLooper()).post {
            foregroundImageLayout?.let { layout ->
                if (layout.parent != null) {
                    (layout.parent as ViewGroup).removeView(layout)
                    foregroundImageLayout = null
                }
            }
            scanDialog?.dismiss()
        }
    }

    fun open() {
        // The overlay is set up first, so it is in place by the time the dialog appears.
        setUpBackground()
        showDialog()
    }
}
