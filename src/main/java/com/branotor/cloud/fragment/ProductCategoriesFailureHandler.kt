/*
 * Adapts a Volley error callback for the product-categories request: the VolleyError, itself an
 * Exception, goes unchanged to the caller's OnFailure, with no logging or retry.
 */
package com.branotor.cloud.fragment

import com.android.volley.VolleyError
import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class ProductCategoriesFailureHandler
/**
 * Class to handle failure when loading product categories
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<Array<ProductCategory>, Exception, Int>) : Function1<VolleyError, Unit> {

    override fun invoke(volleyError: VolleyError) {
        completionHandler.OnFailure(volleyError)
    }
}
