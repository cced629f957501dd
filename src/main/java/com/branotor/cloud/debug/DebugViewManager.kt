/*
 * Builds an on-screen debug overlay from an inflated layout and exposes static switches that show
 * or hide its rows and feed live values into them. Construction stores the manager as the single
 * companion instance, which the companion accessors and the nested logger objects read; while no
 * manager exists they skip all view work. Each logger is fed new frame, position or tracking data,
 * compares it with what it last saw, and on a change posts a text update through the manager's
 * Handler. Turning overall visibility off resets every option to false and hides the value rows.
 */
package com.branotor.cloud.debug

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.ar.core.TrackingState
import com.branotor.cloud.R
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import glm_.vec3.Vec3

class DebugViewManager(
    private val context: Context,
    private val mxtFragment: MXT3DCloudFragment,
    private val mxtGlsurfaceview: MXT_GLSurfaceView
) {
    private val layoutToAdd: LinearLayout
    private lateinit var debugViewLayout: LinearLayout
    private lateinit var fpsCounterLayout: LinearLayout
    private lateinit var nodePositionLayout: LinearLayout
    private lateinit var trackingModeLayout: LinearLayout
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager, so
     * every posted text update runs on that thread.
     */
    private var debugHandler: Handler? = Handler()

    init {
        // Assigned first so that showOrHideTextViews and the visibility setter called later in
        // this init reach this object; constructing another manager replaces it.
        instance = this

        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with a null parent, so attaching the view is left to whoever reads layout; the
        // layout params are set explicitly because no parent supplies them.
        layoutToAdd = layoutInflater.inflate(R.layout.debug_views, null, false) as LinearLayout

        layoutToAdd.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        val menuButton = layoutToAdd.findViewById<Button>(R.id.menu_button)

        menuButton.setOnClickListener {
            // Each click creates a new DebugMenu from the button, context and fragment.
            DebugMenu(menuButton, context, mxtFragment)
        }

        debugViewLayout = layoutToAdd.findViewById(R.id.debug_views_layout)
        fpsCounterLayout = debugViewLayout.findViewById(R.id.fps_counter_text) as LinearLayout
        nodePositionLayout = debugViewLayout.findViewById(R.id.node_position_text) as LinearLayout
        trackingModeLayout = debugViewLayout.findViewById(R.id.tracking_mode_text) as LinearLayout

        // Applies the current static flags, so rows match options that were set before this
        // manager existed.
        showOrHideTextViews()

        // Goes through the companion setter, which hides the panel, resets all options and
        // reapplies row visibility.
        visibility = false
    }

    private fun showOrHideTextViews() {
        fpsCounterLayout.visibility = if (showFPS) View.VISIBLE else View.GONE
        nodePositionLayout.visibility = if (showNodePosition) View.VISIBLE else View.GONE
        trackingModeLayout.visibility = if (showTrackingState) View.VISIBLE else View.GONE
    }

    companion object {
        var visibility: Boolean = false
            set(value) {
                when {
                    value -> {
                        instance?.let { debugViewLayout ->
                            debugViewLayout.debugViewLayout.visibility = View.VISIBLE
                        }
                    }
                    !value -> {
                        instance?.let { debugViewLayout ->
                            debugViewLayout.debugViewLayout.visibility = View.GONE
                        }
                        // Each show flag is reset through its setter, which hides its row via the
                        // matching logger; showOrHideTextViews then applies the same result from
                        // the flags.
                        instance?.setAllOptions(false)
                        instance?.showOrHideTextViews()
                    }
                }
                field = value
            }

        var showFPS: Boolean = false
            set(value) {
                // The row changes before the flag is stored; with no manager only the flag
                // changes.
                FPSCounter.setVisible(value)
                field = value
            }
        var showNodePosition: Boolean = false
            set(value) {
                NodePositionTracker.setVisible(value)
                field = value
            }
        var showTrackingState: Boolean = false
            set(value) {
                TrackingStateLogger.setVisible(value)
                field = value
            }
        /**
         * These flags have no setter, so changing them touches no view here; setAllOptions still
         * resets them.
         */
        var showGroundPlanes: Boolean = false
        var showPointCloud: Boolean = false
        var showBoundingBox: Boolean = false
        var hideReticle: Boolean = false
        var hideProduct: Boolean = false

        private var instance: DebugViewManager? = null

        /**
         * Null until a manager has been constructed.
         */
        val layout: LinearLayout?
            get() = run {
                instance?.layoutToAdd
            }

        // Backed by the surface view's render-video flag; null while no manager exists
        var noVideo: Boolean?
            get() = instance?.let {
                // Inverts renderVideo, so true means video is not rendered.
                !it.mxtGlsurfaceview.renderVideo
            }
            set(value) {
                // Assigning null is ignored, as is any value while no manager exists.
                value?.let { noVideo ->
                    instance?.let {
                        it.mxtGlsurfaceview.renderVideo = !noVideo
                    }
                }
            }
    }

    private fun setAllOptions(value: Boolean) {
        showFPS = value
        showTrackingState = value
        showNodePosition = value
        showGroundPlanes = value
        showPointCloud = value
        showBoundingBox = value
        hideReticle = value
        hideProduct = value
    }

    object TrackingStateLogger {
        private var trackingState: TrackingState? = null

        fun logTrackingState(cameraState: TrackingState) {
            // The first call always posts because the cache starts null; later calls post only
            // when the state changes.
            if (trackingState != cameraState) {
                trackingState = cameraState

                // The text is built before posting, so the posted block uses this call's state.
                val trackingModeText = cameraState.toString()

                instance?.let { debugViewLayout ->
                    debugViewLayout.debugHandler?.post {
                        debugViewLayout.trackingModeLayout
                            .findViewById<TextView>(R.id.tracking_mode_value)
                            ?.text = trackingModeText
                    }
                }
            }
        }

        fun setVisible(value: Boolean) {
            // When there is no manager the safe call skips the whole call, including the argument.
            instance?.setVisibility(value, instance!!.trackingModeLayout)
        }
    }

    object NodePositionTracker {
        private var pos: Vec3? = null

        fun logNodePosition() {
            // Null when there is no manager or the fragment returns null; toString then yields the
            // text "null".
            val position = instance?.mxtFragment?.getPlacedProductPosition()

            if (pos != position) {
                val nodePositionText = position.toString()

                instance?.let { debugViewLayout ->
                    debugViewLayout.debugHandler?.post {
                        debugViewLayout.nodePositionLayout
                            .findViewById<TextView>(R.id.node_position_value)
                            ?.text = nodePositionText
                    }
                }
            }
        }

        fun setVisible(value: Boolean) {
            instance?.setVisibility(value, instance!!.nodePositionLayout)
        }
    }

    object FPSCounter {
        private var startTime: Long = System.nanoTime()
        private var frames = 0
        private var lastFPS = 0

        fun logFrame() {
            // Counts calls until at least one second (1,000,000,000 ns) has passed; for example,
            // 58 calls within 1.02 s show 58.
            frames++
            if (System.nanoTime() - startTime >= 1000000000) {
                // An unchanged rate skips the post.
                if (lastFPS != frames) {
                    lastFPS = frames
                    val fpsText = lastFPS.toString()
                    instance?.let { debugViewLayout ->
                        debugViewLayout.debugHandler?.post {
                            debugViewLayout.fpsCounterLayout
                                .findViewById<TextView>(R.id.fps_counter_value)
                                ?.text = fpsText
                        }
                    }
                }
                // The window restarts whether or not a new value was posted.
                frames = 0
                startTime = System.nanoTime()
            }
        }

        fun setVisible(value: Boolean) {
            instance?.setVisibility(value, instance!!.fpsCounterLayout)
        }
    }

    /**
     * GONE also frees the row's layout space, unlike INVISIBLE.
     */
    private fun setVisibility(show: Boolean, debugView: LinearLayout) {
        debugView.visibility = when(show) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }
}
