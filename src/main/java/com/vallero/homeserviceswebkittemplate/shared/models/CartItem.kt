package com.vallero.homeserviceswebkittemplate.shared.models

/**
 * One product to add to the cart: its web id, its SKU (what the cart request sends) and its name
 * (what the result message shows).
 */
data class CartItem(
        var productId: String? = null,
        var sku: String? = null,
        var name: String? = null
)
