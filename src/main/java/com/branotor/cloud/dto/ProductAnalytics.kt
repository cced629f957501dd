package com.branotor.cloud.dto

/**
 * Data class to hold product details
 * @param name The name or title of the product
 * @param sku The SKU of the product
 * @param product_id The product ID
 * @param scene_count The number of scenes in which the product is found
 */
data class ProductAnalytics(var name: String?, var sku: String?, var product_id: String?, var scene_count: Int? = null)
