package com.branotor.cloud.fragment

import com.android.volley.VolleyError
import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class CategoryProductsFailureHandler
/**
 * Class to handle failure on category product list retrieval
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<ProductList, Exception, Int>) : Function1<VolleyError, Unit> {

    // VolleyError is an Exception, so it is forwarded as the failure result without wrapping.
    override fun invoke(volleyError: VolleyError) {
        completionHandler.OnFailure(volleyError)
    }
}
