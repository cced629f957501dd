/*
 * Completion for a variant load. On success it applies the loaded variant. Both outcomes dismiss
 * the loading overlay and post a Product Variant analytics event, Succeed or Fail, carrying name,
 * sku and id as JSON.
 */
package com.branotor.cloud.product_detail

import com.google.gson.Gson
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.dto.ProductAnalytics
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.product.MXTProduct

internal class LoadVariantCompletion(private val mxtProduct: MXTProduct): MXTCompletionHandler<MXTProduct, Exception, Int> {
    override fun OnSuccess(result: MXTProduct) {
        super.OnSuccess(result)
        ProductDetailViewManager.setNewVariant(result)
        ProductDetailViewManager.productLoadingOverlay?.dismiss()

        val productInfo = result
        val gson = Gson()
        // Success reports the loaded result's own name, sku and id.
        val productAnalytics = ProductAnalytics(productInfo.name, productInfo.sku, productInfo.mxtProductID)
        val metric = gson.toJson(productAnalytics)
        MXT3DCloudFragment.PostAnalyticsEvent("AR", "Product Variant", MXTAnalyticsEventActionEnum.VCEventActionSucceed, result.mxtProductID.toString(), metric)
    }

    override fun OnFailure(result: Exception) {
        super.OnFailure(result)
        ProductDetailViewManager.productLoadingOverlay?.dismiss()

        // A failure has no result, so the event describes the product given at construction
        // instead.
        val productInfo = mxtProduct
        val gson = Gson()
        val productAnalytics = ProductAnalytics(productInfo.name, productInfo.sku, productInfo.mxtProductID)
        val metric = gson.toJson(productAnalytics)
        MXT3DCloudFragment.PostAnalyticsEvent("AR", "Product Variant", MXTAnalyticsEventActionEnum.VCEventActionFail, mxtProduct.mxtProductID.toString(), metric)
    }
}
