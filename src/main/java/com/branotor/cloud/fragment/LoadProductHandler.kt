/*
 * Wraps a caller's product-load handler as the cache-only variant does, and after a successful
 * cache also builds a node for the product to size the shared cube reticle. Progress passes
 * through, and failures log, record a failed AR launch event and forward.
 */
package com.branotor.cloud.fragment

import com.branotor.cloud.analytics.MXTAnalytics
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.product_picker.SavedData
import com.branotor.cloud.rendering.MXTCubeReticle
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView

internal class LoadProductHandler
/**
 * Handler to cache the product, set up the cube reticle and record the product as viewed
 *
 * @param starttime
 * @param mxtCompletionHandler
 * @param fragment
 * @param mxtProduct
 */
internal constructor(private val starttime: Long, private val mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>, private val fragment: MXT3DCloudFragment, private val mxtProduct: MXTProduct) : MXTCompletionHandler<MXTProduct, Exception, Int> {

    override fun OnFailure(result: Exception) {
        super.OnFailure(result)

        MXTLogging.WrappedLogPrintln("Product failed to load " + result.message)
        // Uses the constructor's product because no loaded product exists on failure; a null ID
        // throws here.
        MXTAnalytics.CreateNewEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionFail, mxtProduct.mxtProductID!!, "")
        mxtCompletionHandler.OnFailure(result)
    }

    override fun OnProgress(progress: Int) {
        super.OnProgress(progress)

        mxtCompletionHandler.OnProgress(progress)
    }

    override fun OnSuccess(result: MXTProduct) {
        super.OnSuccess(result)

        // Seconds elapsed are current millis over 1000 minus starttime; for example, starttime 500
        // at 512999 ms gives 12.
        MXTAnalytics.CreateNewEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionSucceed, result.mxtProductID!!,
                "" + (System.currentTimeMillis() / 1000 - starttime))

        MXTLogging.WrappedLogPrintln("Product Loaded but not cached yet")
        if (MXTProductManager.CacheMXTProductData(result.mxtProductID!!, result)) {
            MXTLogging.WrappedLogPrintln("Product Cached Successfully")

            // A null node, or product detail mode, leaves the static cubeReticle untouched, so any
            // reticle from an earlier load stays in place.
            val node = MXTNode.CreateWithProduct(result.mxtProductID!!, null, true)

            if (node != null && !fragment.getProductDetailMode()) {

                // The reticle on the shared GL view state is replaced, centred and sized by the
                // node's model-space bounds.
                MXT_GLSurfaceView.cubeReticle = MXTCubeReticle(node.modelSpaceBoundsCenter,
                        node.modelSpaceBoundsSize)

                MXT_GLSurfaceView.cubeReticle?.productLoaded = true

            }

            mxtCompletionHandler.OnSuccess(result)
        } else {
            MXTLogging.WrappedLogPrintln("Product Loaded but Failed to cache")
            // Caching failure becomes OnFailure, so the caller never gets success for an uncached
            // product.
            mxtCompletionHandler.OnFailure(Exception("Product Failed to Cache"))
        }

        // This runs after the caller callback, even when caching failed; it is skipped if
        // the fragment is detached.
        fragment.context?.let { SavedData.addProductToPreviouslyViewedList(it, result) }
    }
}
