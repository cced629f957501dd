/*
 * Builds a render node for a product and queues it on the GL surface view, then reports success or
 * failure to the fragment. It either replaces the view's first child at that child's position and
 * rotation, or anchors the new node to the given plane.
 */
package com.branotor.cloud.fragment

import com.google.ar.core.Plane
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import kotlin.concurrent.withLock

internal fun placeProductOnPlane(
    mxtProduct: MXTProduct,
    fragment: MXT3DCloudFragment,
    replaceFirstProduct: Boolean,
    updateExistingPose: Boolean,
    placementplane: Plane
) {
    val node = MXTNode.CreateWithProduct(mxtProduct.mxtProductID!!, mxtProduct, true)
    if (node != null) {
        node.productInfo.CopyTo(mxtProduct)
        val view = fragment.mxt_GLSurface!!
        // Replacement needs both an existing child and replaceFirstProduct; otherwise the node
        // waits in the queue with the plane as its anchor.
        if (view.baseNode.children.size > 0 && replaceFirstProduct) {
            val position = view.baseNode.children[0].localPosition
            if (updateExistingPose) {
                val pose = placementplane.centerPose
                // Only the height comes from the plane's center pose; x and z stay those of the
                // old node.
                position.y = pose.ty()
            }
            val rotation = view.baseNode.children[0].localRotation
            view.baseNode.children.clear()
            // The shared static queue is changed only under its lock and ends up holding just this
            // node.
            MXT_GLSurfaceView.newnodequeueLock.withLock {
                MXT_GLSurfaceView.newnodequeue.clear()
                MXT_GLSurfaceView.newnodequeue.addLast(node)
            }
            view.AddNewNodes(position, rotation, false)
        } else {
            MXT_GLSurfaceView.newnodeanchor = placementplane
            MXT_GLSurfaceView.newnodequeueLock.withLock {
                MXT_GLSurfaceView.newnodequeue.clear()
                MXT_GLSurfaceView.newnodequeue.addLast(node)
            }
        }
        fragment.ProductPlaceSuccess(mxtProduct)
    } else {
        fragment.ProductPlaceFail(mxtProduct)
    }
}
