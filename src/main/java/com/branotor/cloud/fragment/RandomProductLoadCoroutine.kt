/*
 * Loads a product's model and relays the outcome to the caller's handler, adding logging and
 * analytics. Progress passes straight through. On load failure a Fail event is recorded before the
 * error is forwarded. On success the product is cached. Only when caching succeeds is a cube
 * reticle built and success reported; otherwise the handler gets a cache failure.
 */
package com.branotor.cloud.fragment

import com.branotor.cloud.analytics.MXTAnalytics
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTCubeReticle
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView

internal suspend fun randomProductLoadCoroutine(mxtProduct: MXTProduct, mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>) {
    // The Succeed event's value is the elapsed whole seconds, e.g. a start of 1000 and a finish of
    // 1003 give "3".
    val starttime = System.currentTimeMillis() / 1000
    MXTProductManager.LoadMXTProduct(mxtProduct, object : MXTCompletionHandler<MXTProduct, Exception, Int> {
        override fun OnFailure(result: Exception) {
            super.OnFailure(result)
            MXTLogging.WrappedLogPrintln("Product failed to load " + result.message)
            MXTAnalytics.CreateNewEvent(
                    "AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionFail,
                    mxtProduct.mxtProductID!!, ""
            )
            mxtCompletionHandler.OnFailure(result)
        }

        override fun OnProgress(progressvalue: Int) {
            super.OnProgress(progressvalue)
            mxtCompletionHandler.OnProgress(progressvalue)
        }

        override fun OnSuccess(result: MXTProduct) {
            super.OnSuccess(result)
            MXTAnalytics.CreateNewEvent(
                    "AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionSucceed,
                    result.mxtProductID!!, (System.currentTimeMillis() / 1000 - starttime)
                    .toString()
            )
            MXTLogging.WrappedLogPrintln("Product Loaded but not cached yet")
            if (MXTProductManager.CacheMXTProductData(result.mxtProductID!!, result)) {
                MXTLogging.WrappedLogPrintln("Product Cached Successfully")
                val node = MXTNode.CreateWithProduct(result.mxtProductID!!, null, true)
                // If no node can be created the reticle is left unchanged, but success is still
                // reported.
                node?.let{
                    // The reticle is stored on the MXT_GLSurfaceView companion, sized to the
                    // node's model-space bounds and marked as loaded.
                    MXT_GLSurfaceView.cubeReticle = MXTCubeReticle(node.modelSpaceBoundsCenter, node.modelSpaceBoundsSize)
                    MXT_GLSurfaceView.cubeReticle?.productLoaded = true
                }
                mxtCompletionHandler.OnSuccess(result)
            } else {
                MXTLogging.WrappedLogPrintln("Product Loaded but Failed to cache")
                mxtCompletionHandler.OnFailure(java.lang.Exception("Product Failed to Cache"))
            }
        }
    })
}
