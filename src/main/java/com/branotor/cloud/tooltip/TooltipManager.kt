/*
 * Keeps Android views aligned over 3D scene nodes by projecting a point above each node into GL
 * viewport pixels whenever a projection matrix is passed in. A tooltip for a node is attached only
 * after the fragment's variant lookup returns a non-empty result, and each label hides itself five
 * seconds after creation. The companion holds the most recently built manager as a shared
 * instance. Its static calls post their work to the main looper and do nothing once clearInstance
 * has run. A separate tap-to-place tooltip is inflated at most once and is dropped again on hide.
 */
package com.branotor.cloud.tooltip

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.branotor.cloud.R
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.rendering.MXTBoundingBox
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import glm_.glm
import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import glm_.vec4.Vec4i

/**
 * Simple manager class for tracking multiple UI labels that need to remain aligned with their respective parent nodes
 * within the 3D scene.
 */
class TooltipManager(
    var fragment: MXT3DCloudFragment,
    var mxt_GLSurface: MXT_GLSurfaceView
) {
    /**
     * Every label in this list is moved on each updateUIPositions call; clearAll hides each one
     * before emptying the list.
     */
    val labels: MutableList<TrackingLabel> = ArrayList()

    /**
     * Non-null only while the tap-to-place tooltip is shown, so a repeated showTapToPlace inflates
     * nothing new.
     */
    private var tapToPlaceTooltipLayout: ConstraintLayout? = null

    class TrackingLabel(val fragment: MXT3DCloudFragment, val node: MXTNode, val views: ViewGroup) {
        init {
            val handler = Handler(Looper.getMainLooper())
            // Runs 5000 ms after construction, whether or not the label was ever positioned.
            handler.postDelayed({ hideLabel() }, 5000)
        }

        /**
         * Subtracts the camera position, then dots the offset with the camera's rotated,
         * normalized x, y and z axes. With identity rotation and the camera at (1,0,0), the point
         * (1,2,3) becomes (0,2,3).
         */
        private fun inverseTransformPoint(cameraPosition: Vec3, cameraRotation: Quat, point: Vec3): Vec3 {
            val localPoint: Vec3 = point - cameraPosition
            val localSpace = Vec3()
            localSpace[0] = localPoint.dot((cameraRotation * Vec3(1, 0, 0)).normalize())
            localSpace[1] = localPoint.dot((cameraRotation * Vec3(0, 1, 0)).normalize())
            localSpace[2] = localPoint.dot((cameraRotation * Vec3(0, 0, 1)).normalize())
            return localSpace
        }

        fun hideLabel() {
            // When the label sits inside a wrapper layout, the whole wrapper is detached from its
            // parent; otherwise only the label's children are cleared.
            if (views.parent?.parent != null) {
                (views.parent.parent as ViewGroup).removeView(views.parent as ViewGroup)
            } else {
                views.removeAllViews()
            }
        }

        /** Projects the 3D position (object coordinate) into a 2D position of the viewport */
        fun projectWorldToScreen(
            original: Vec3,
            viewport: Vec4i,
            projection: Mat4,
            cameraOrigin: Vec3,
            cameraRotation: Quat,
        ): Vec3 {
            val inverseTransformedPoint: Vec3 = inverseTransformPoint(cameraOrigin, cameraRotation, original)
            // The camera-space point becomes a pure translation, so projecting the origin through
            // it yields the point's window coordinates.
            val viewMatrix = Mat4(1.0f).translate(inverseTransformedPoint)

            return glm.project(Vec3(), viewMatrix, projection, viewport)
        }

        fun updateUIPosition(projectionMatrix: FloatArray, cameraOrigin: Vec3, cameraRotation: Quat) {
            val worldPosition: Vec3 = node.worldPosition
            val boundingBox: MXTBoundingBox = node.boundingBox!!
            // Raises the anchor by 85% of the box's y extent; for example, an extent of 0.4 lifts
            // it by 0.34.
            val yBound = boundingBox.extents.y * 0.85
            val objectVector = worldPosition + Vec3(0f, yBound, 0f)
            val screenPosition: Vec3 = projectWorldToScreen(
                objectVector,
                Vec4i(0f, 0f, fragment.GetGLWidth()!!, fragment.GetGLHeight()!!),
                Mat4(projectionMatrix),
                cameraOrigin,
                cameraRotation
            )

            // Centers the view horizontally. glm window y grows upward, so it is flipped against
            // the GL height: with a height of 1000, a projected y of 700 gives 300.
            views.x = screenPosition.x - views.width / 2
            views.y = fragment.GetGLHeight()!! - screenPosition.y
        }
    }

    init {
        // Each new manager replaces the shared instance, so companion calls reach the newest one.
        instance = this
    }

    fun attachMoreOptionsLabel(node: MXTNode) {
        // A full-screen wrapper placed beside the GL surface holds the inflated tooltip, and
        // hideLabel later removes this wrapper.
        val layout = ConstraintLayout(fragment.requireContext())
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        layout.id = View.generateViewId()
        val parent = mxt_GLSurface.parent as ViewGroup
        parent.addView(layout)
        val inflater = fragment.requireContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating into a root returns that root, so the lookup searches the new wrapper.
        val layoutView: View = inflater
            .inflate(R.layout.tooltip_tap_for_more_options, layout)
        val labelViews: ConstraintLayout = layoutView.findViewById(R.id.tapForMoreTooltip)

        val label: TrackingLabel = TrackingLabel(fragment, node, labelViews)
        labels.add(label)
    }

    fun displayTooltipForNode(node: MXTNode) {
        fragment.GetAllARProductVariants(
            node.productInfo.sku,
            object : MXTCompletionHandler<Array<VariantCategory>, Exception, Int> {

                override fun OnSuccess(result: Array<VariantCategory>) {
                    super.OnSuccess(result)
                    // The label is only attached when the SKU has at least one variant category,
                    // and not once the screen has closed while the variants were on their way.
                    if (result.isNotEmpty() && fragment.isAdded) {
                        attachMoreOptionsLabel(node)
                    }
                }
            })
    }

    fun hideTapToPlace() {
        if (tapToPlaceTooltipLayout != null) {
            val parent = tapToPlaceTooltipLayout!!.parent as ViewGroup
            parent.removeView(tapToPlaceTooltipLayout)
            tapToPlaceTooltipLayout = null
        }
    }

    fun showTapToPlace() {
        if (tapToPlaceTooltipLayout == null) {
            val inflater = fragment.requireContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val parent = mxt_GLSurface.parent as ViewGroup
            val layout: ConstraintLayout =
                inflater.inflate(R.layout.tooltip_tap_to_place, parent) as ConstraintLayout
            tapToPlaceTooltipLayout = layout.findViewById<View>(R.id.tapToPlaceTooltip) as ConstraintLayout
        }
    }

    fun updateUIPositions(projectionMatrix: FloatArray) {
        // Requires a camera pose. The quaternion takes w first, then x, y and z.
        val camPose = mxt_GLSurface.camPose!!
        val translation: Vec3 = Vec3(
            camPose.translation[0], camPose.translation[1], camPose.translation[2]
        )
        val rotation = Quat(
            camPose.qw(), camPose.qx(), camPose.qy(), camPose.qz()
        )

        for (label in labels) {
            label.updateUIPosition(projectionMatrix, translation, rotation)
        }
    }

    companion object {
        var instance: TooltipManager? = null

        fun attachTooltips(node: MXTNode) {
            Handler(Looper.getMainLooper()).post {
                instance?.displayTooltipForNode(node)
            }
        }

        fun clearAll() {
            // The manager is captured before posting, so its labels are still cleared if
            // clearInstance runs before the post executes.
            val manager = instance ?: return
            Handler(Looper.getMainLooper()).post {
                for (label in manager.labels) {
                    label.hideLabel()
                }
                manager.labels.clear()
            }
        }

        fun clearInstance() {
            instance = null
        }

        fun removeLabel(label: TrackingLabel) {
            // TrackingLabel does not override equals, so removal matches this exact object.
            Handler(Looper.getMainLooper()).post { instance?.labels?.remove(label) }
        }

        fun updateTooltips(projectionMatrix: FloatArray) {
            Handler(Looper.getMainLooper()).post {
                instance?.updateUIPositions(projectionMatrix)
            }
        }
    }
}
