/*
 * Turns a Volley network error into a failure on the product-load completion handler, logging the
 * error's localized message first when there is one.
 */
package com.branotor.cloud.fragment

import com.android.volley.VolleyError
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.product.MXTProduct

internal class LoadProductErrorAction(
        private val mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>
) : (VolleyError) -> Unit {
    override fun invoke(volleyError: VolleyError) {
        val localizedMessage = volleyError.localizedMessage
        if (localizedMessage != null) {
            MXTLogging.WrappedErrorLogPrintln(localizedMessage)
        }
        // The handler always gets this fixed message, so the Volley detail only reaches the log.
        mxtCompletionHandler.OnFailure(Exception("Product load failed due to network error"))
    }
}
