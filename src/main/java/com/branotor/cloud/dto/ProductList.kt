package com.branotor.cloud.dto

import com.branotor.cloud.product.MXTProduct
import java.util.ArrayList

data class ProductList(
    var page: Int? = null,
    var productsPerPage: Int? = null,
    var totalPageCount: Int? = null,
    var totalProductsCount: Int? = null,
    var products: ArrayList<MXTProduct>? = null
) {
    /**
     * Singleton: every caller shares and mutates this one filter state.
     */
    object Filters {
        var page: Int = 1
        var searchTerm: String? = ""
        var type: String? = ""

        fun getQueryParameters(): Map<String, String> {
            val queries = mutableMapOf<String, String>("page" to page.toString())
            // Null omits the key; the default empty string is still sent.
            searchTerm?.let {
                queries["searchTerm"] = it
            }
            type?.let {
                queries["type"] = type as String
            }

            return queries
        }
    }
}
