/*
 * One cart entry: a product code and its quantity, defaulting to one.
 */
package mxt.cart

data class MXTCartProduct(
        var product: MXTProductCode,
        var quantity: Int = 1
)
