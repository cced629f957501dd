/*
 * Wraps the product code string that a cart entry refers to.
 */
package mxt.cart

data class MXTProductCode(
        var code: String
)
