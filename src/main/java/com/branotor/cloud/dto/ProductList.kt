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

        private val queries = mutableMapOf<String, String>()

        /**
         * One map kept across calls, so keys that callers add (pid, sku, state) stay until they
         * remove them; page, searchTerm and type are refreshed on every read.
         */
        val queryParameters: MutableMap<String, String>
            get() {
                queries["page"] = page.toString()
                // Null omits the key; the default empty string is still sent.
                searchTerm?.let { queries["searchTerm"] = it } ?: queries.remove("searchTerm")
                type?.let { queries["type"] = it } ?: queries.remove("type")
                return queries
            }
    }
}
