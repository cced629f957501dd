/*
 * Builds a scene node for a product and puts it on the GL surface's shared new-node queue, under
 * newnodequeueLock and after clearing it, so only this node waits there. Replacing reuses the
 * first base-node child's local position and rotation through AddNewNodes; otherwise the pose goes
 * into the static newnodepose. The fragment then reports success, or failure if no node was
 * created.
 */
package com.branotor.cloud.fragment

import com.google.ar.core.Pose
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import glm_.quat.Quat
import glm_.vec3.Vec3
import kotlin.concurrent.withLock

/*
 * Creates a node for the product and queues it for placement,
 * optionally replacing the first node under the base node.
 */
internal fun MXT3DCloudFragment.placeProductAtPose(
    mxtProduct: MXTProduct,
    replaceFirstProduct : Boolean,
    updateExistingPose : Boolean,
    placementpose: Pose) {

        // A null mxtProductID throws here; a null node goes to ProductPlaceFail.
        val newNode : MXTNode? = MXTNode.CreateWithProduct(mxtProduct.mxtProductID!!, null, true)
        if (newNode != null) {
            newNode.productInfo.CopyTo(mxtProduct)

            // With no children, the pose branch runs even when replaceFirstProduct is true.
            if (this.mxt_GLSurface!!.baseNode.children.size > 0 && replaceFirstProduct)
            {
                val position : Vec3 = this.mxt_GLSurface!!.baseNode.children[0].localPosition
                // Only the height follows the new pose; x and z keep the old node's values.
                if (updateExistingPose) {
                    position.y = placementpose.ty()
                }
                val rotation : Quat = this.mxt_GLSurface!!.baseNode.children[0].localRotation
                this.mxt_GLSurface!!.baseNode.children.clear()
                MXT_GLSurfaceView.newnodequeueLock.withLock {
                    MXT_GLSurfaceView.newnodequeue.clear()
                    MXT_GLSurfaceView.newnodequeue.addLast(newNode)
                }
                this.mxt_GLSurface!!.AddNewNodes(position, rotation, false)
            }
            else {
                MXT_GLSurfaceView.newnodepose = placementpose
                MXT_GLSurfaceView.newnodequeueLock.withLock {
                    MXT_GLSurfaceView.newnodequeue.clear()
                    MXT_GLSurfaceView.newnodequeue.addLast(newNode)
                }
            }
            this.ProductPlaceSuccess(mxtProduct)
        }
        else {
           this.ProductPlaceFail(mxtProduct)
        }
}
