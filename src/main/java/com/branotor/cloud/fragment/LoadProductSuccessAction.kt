/*
 * Handles a fetched product by recording a Load analytics event and then checking AR compatibility
 * against the fragment's activity. A compatible product has its model loaded in a coroutine
 * launched in the fragment's scope, and LoadProductHandler receives the outcome. Otherwise a Fail
 * event is recorded and the caller's handler gets a failure.
 */
package com.branotor.cloud.fragment

import com.branotor.cloud.analytics.MXTAnalytics
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct
import kotlinx.coroutines.launch

internal class LoadProductSuccessAction(
        private val product: MXTProduct,
        private val fragment: MXT3DCloudFragment,
        private val mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>
) : (MXTProduct) -> Unit {
    override fun invoke(mxtProduct: MXTProduct) {
        // The Load event uses the constructor's product while later steps use the product passed
        // to invoke; the non-null assertion throws if the ID is null.
        MXTAnalytics.CreateNewEvent(
                "AR",
                "Launch",
                MXTAnalyticsEventActionEnum.VCEventActionLoad,
                product.mxtProductID!!,
                ""
        )
        // When the product is not compatible, a Fail event is recorded and the load fails.
        if (MXT3DCloudFragment.CheckProductIsARCompatable(fragment.requireActivity(), mxtProduct)) {
            MXTLogging.WrappedLogPrintln("API Key is Not Null.")
            // The fragment itself is the coroutine scope the load runs in
            fragment.launch {
                // Start time in whole seconds, handed to LoadProductHandler with the handler,
                // fragment and product.
                val starttime = System.currentTimeMillis() / 1000
                MXTProductManager.LoadMXTProduct(mxtProduct, LoadProductHandler(
                        starttime,
                        mxtCompletionHandler,
                        fragment,
                        mxtProduct
                ))
            }
        } else {
            MXTAnalytics.CreateNewEvent(
                    "AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionFail,
                    mxtProduct.mxtProductID!!, ""
            )
            // Nothing is loaded on this path, so this failure is the handler's only callback.
            mxtCompletionHandler.OnFailure(Exception("Product failed to load , check to make sure the device is AR compatible or mxt key is not null"))
        }
    }
}
