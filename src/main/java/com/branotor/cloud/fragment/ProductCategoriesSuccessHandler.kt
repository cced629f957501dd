package com.branotor.cloud.fragment

import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class ProductCategoriesSuccessHandler
/**
 * Class for success handler when retrieving top level product categories
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<Array<ProductCategory>, Exception, Int>) : Function1<Array<ProductCategory>, Unit> {

    // The fetched top-level categories go straight to the caller, with no filtering or empty-array
    // check.
    override fun invoke(productCategories: Array<ProductCategory>) {
        completionHandler.OnSuccess(productCategories)
    }
}
