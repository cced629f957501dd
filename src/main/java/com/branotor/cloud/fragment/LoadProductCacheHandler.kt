/*
 * Wraps a caller's product-load handler: progress passes straight through, and failures log and
 * record a failed AR launch event before forwarding. A loaded product records a succeed event with
 * elapsed seconds and is then cached, and the caller gets success only if caching works, otherwise
 * OnFailure.
 */
package com.branotor.cloud.fragment

import com.branotor.cloud.analytics.MXTAnalytics
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct

internal class LoadProductCacheHandler
/**
 * Handler to cache then pass customer callback for loading product
 *
 * @param starttime
 * @param mxtCompletionHandler
 * @param mxtProduct
 */
internal constructor(private val starttime: Long, private val mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>, private val mxtProduct: MXTProduct) : MXTCompletionHandler<MXTProduct, Exception, Int> {

    override fun OnFailure(result: Exception) {
        super.OnFailure(result)

        MXTLogging.WrappedLogPrintln("Product failed to load " + result.message)
        // Uses the product given at construction, since no loaded product exists on failure; its
        // ID must be non-null or this throws.
        MXTAnalytics.CreateNewEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionFail, mxtProduct.mxtProductID!!, "")
        mxtCompletionHandler.OnFailure(result)
    }

    override fun OnProgress(progress: Int) {
        super.OnProgress(progress)

        mxtCompletionHandler.OnProgress(progress)
    }

    override fun OnSuccess(result: MXTProduct) {
        super.OnSuccess(result)

        // Elapsed time divides current millis by 1000, so starttime must be in seconds; for
        // example, starttime 1000 and now 1012500 ms gives 12.
        MXTAnalytics.CreateNewEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionSucceed, result.mxtProductID!!,
                "" + (System.currentTimeMillis() / 1000 - starttime))

        MXTLogging.WrappedLogPrintln("Product Loaded but not cached yet")
        if (MXTProductManager.CacheMXTProductData(result.mxtProductID!!, result)) {
            MXTLogging.WrappedLogPrintln("Robin-Product " + result.mxtProductID + " Cached Successfully")
            mxtCompletionHandler.OnSuccess(result)
        } else {
            MXTLogging.WrappedLogPrintln("Product Loaded but Failed to cache " + result.mxtProductID)
            mxtCompletionHandler.OnFailure(Exception("Product Failed to Cache " + result.mxtProductID))
        }
    }
}
