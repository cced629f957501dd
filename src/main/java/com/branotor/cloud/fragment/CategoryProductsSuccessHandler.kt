package com.branotor.cloud.fragment

import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class CategoryProductsSuccessHandler
/**
 * Class to handle success when retrieve products from a category
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<ProductList, Exception, Int>) : Function1<ProductList, Unit> {

    // The category's product list goes straight to the caller, unchanged and unchecked.
    override fun invoke(productList: ProductList) {
        completionHandler.OnSuccess(productList)
    }
}
