/*
 * Screen-capture hooks that hide the tapped product for the snapshot, then place a copy of it in
 * front of the camera and open product detail with the captured bitmap. preCapture must run first:
 * it records and detaches originalNode, which postCapture then duplicates. postCapture uses the
 * current camera pose both to fix the view and to orient the copy toward the center point.
 */
package com.branotor.cloud.product_detail

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.branotor.cloud.rendering.ScreenCaptor

internal class EnterProductDetailCaptor: ScreenCaptor {
    override fun preCapture() {
        // Recording the node in hiddenNodes lets the exit path reattach it later through its
        // still-set parent reference.
        ProductDetailViewManager.hiddenNodes.add(ProductDetailViewManager.originalNode!!)
        ProductDetailViewManager.originalNode!!.parent?.children?.remove(ProductDetailViewManager.originalNode)
        // Re-rendering now keeps the detached node out of the captured frame.
        ProductDetailViewManager.mxt_GLSurface!!.RenderNodes()
    }

    override fun postCapture(bitmap: Bitmap?) {
        if (ProductDetailViewManager.originalNode != null) {
            ProductDetailViewManager.copiedNode = ProductDetailViewManager.placeNode(ProductDetailViewManager.originalNode!!.productInfo)
            ProductDetailViewManager.copiedNode!!.worldPosition = ProductDetailViewManager.originalNode!!.worldPosition
            // Translation goes to indices 0 to 2 of the position array; the quaternion goes in x,
            // y, z, w order, so w sits at index 3.
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamPosition!![0] = ProductDetailViewManager.mxt_GLSurface?.camPose?.tx()!!
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamPosition!![1] = ProductDetailViewManager.mxt_GLSurface?.camPose?.ty()!!
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamPosition!![2] = ProductDetailViewManager.mxt_GLSurface?.camPose?.tz()!!
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamRotation!![0] = ProductDetailViewManager.mxt_GLSurface?.camPose?.qx()!!
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamRotation!![1] = ProductDetailViewManager.mxt_GLSurface?.camPose?.qy()!!
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamRotation!![2] = ProductDetailViewManager.mxt_GLSurface?.camPose?.qz()!!
            ProductDetailViewManager.mxt_GLSurface?.externallySetCamRotation!![3] = ProductDetailViewManager.mxt_GLSurface?.camPose?.qw()!!
            ProductDetailViewManager.fixNodeRotation(ProductDetailViewManager.mxt_GLSurface?.camPose!!, ProductDetailViewManager.copiedNode!!, ProductDetailViewManager.getCenterPoint())
        }

        ProductDetailViewManager.mxt_GLSurface!!.RenderNode(ProductDetailViewManager.copiedNode!!)

        // Posting makes setUpProductDetail run on the main thread, whatever thread delivered the
        // capture.
        Handler(Looper.getMainLooper()).post {
            ProductDetailViewManager.setUpProductDetail(bitmap)
        }
    }
}
