/*
 * Volley error callback for variant loading; invoking it changes no state.
 */
package com.branotor.cloud.product_detail

import com.android.volley.VolleyError

internal object LoadVariantErrorHandler : (VolleyError) -> Unit {
    override fun invoke(it: VolleyError) {
    }
}
