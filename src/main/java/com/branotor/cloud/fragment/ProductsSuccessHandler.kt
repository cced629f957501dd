package com.branotor.cloud.fragment

import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class ProductsSuccessHandler
/**
 * Class to handler success when loading full product list
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<ProductList, Exception, Int>) : Function1<ProductList, Unit> {

    // The full product list goes straight to the caller, unchanged and unchecked.
    override fun invoke(productList: ProductList) {
        completionHandler.OnSuccess(productList)
    }
}
