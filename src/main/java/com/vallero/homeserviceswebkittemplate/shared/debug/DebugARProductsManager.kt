/*
 * Holds the debug product list and the filter values last applied to it, shared by the products
 * screen and the filter dialog. setFilters records the values and runs filter on the main thread.
 * filter writes pid, sku and state into the shared ProductList.Filters query parameters, suspends
 * until the API answers, and then narrows the result by attribute count. The result is assigned to
 * products, whose setter rebuilds visualizerProducts before the caller's completion runs.
 * showFilterDialog locates a DialogHostActivity from the given context and shows the filter
 * fragment with the caller's close listener.
 */
package com.vallero.homeserviceswebkittemplate.shared.debug

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.Fragment
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.branotor.cloud.api.ApiService
import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.product.MXTProduct
import host.DialogHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object DebugARProductsManager {

    /**
     * Only setFilters changes these five values. Their defaults apply no filter: state -1 sends no
     * state parameter, and attributes -1 matches any count.
     */
    var productId: String? = null
        private set
    var sku: String? = null
        private set
    var state = -1
        private set
    var attributes = -1
        private set
    var onlyMissingAttributes = false
        private set
    /** Also kept as [visualizerProducts], the rows the products screen shows. */
    var products = listOf<MXTProduct>()
        set(value) {
            field = value
            // Every assignment to products rebuilds the wrappers, so the two lists line up after
            // each set; visualizerProducts can still be assigned on its own, as the activity's
            // finish does.
            visualizerProducts = value.map { VisualizerProduct(it) }
        }
    var visualizerProducts = listOf<VisualizerProduct>()

    private suspend fun filter(
        productId: String?,
        sku: String?,
        state: Int,
        attributes: Int,
        onlyMissingAttributes: Boolean
    ): List<MXTProduct> {
        var updatedProducts: List<MXTProduct> = mutableListOf<MXTProduct>()
        // ProductList.Filters is referenced without being constructed, so it is a single shared
        // instance, and query parameters written here persist into later requests.
        val filters = ProductList.Filters

        // A null productId or sku sends no "pid" or "sku" parameter (one left by an earlier filter is removed).
        productId?.let { filters.queryParameters["pid"] = it } ?: filters.queryParameters.remove("pid")
        sku?.let { filters.queryParameters["sku"] = it } ?: filters.queryParameters.remove("sku")
        // Only positive states are sent: state 2 sends "state"="2", while 0 or the default -1
        // removes the parameter.
        if (state > 0) { filters.queryParameters["state"] = state.toString() } else filters.queryParameters.remove("state")

        // setFilters has already shown the loading dialog; this shows it again, each callback
        // hides it, and setFilters hides it once more after filter returns.
        UIReceiver.sendDialog(WebkitApplication.getInstance(), true)

        // Waits for the answer, so the list returned is the server's.
        suspendCoroutine<Unit> { continuation ->
            ApiService.getInstance().getProductList(filters, {
                // A response whose product list is null counts as an empty result.
                updatedProducts = it.products ?: listOf()
                UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
                continuation.resume(Unit)
            }, {
                // On an error the current list is kept, and the attribute filters below still
                // narrow it. For example, a failed request with attributes 3 leaves only those
                // current products that have exactly three attributes.
                updatedProducts = products
                UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
                continuation.resume(Unit)
            })
        }

        // The attribute filters apply to the list that came back: -1 is any count, and only
        // missing attributes keeps the products that have none.
        return updatedProducts.filter {
            (attributes < 0 || (it.attributes?.size ?: 0) == attributes) &&
                (!onlyMissingAttributes || it.attributes.isNullOrEmpty())
        }
    }

    fun setFilters(
        productId: String?,
        sku: String?,
        state: Int,
        attributes: Int,
        onlyMissingAttributes: Boolean,
        completion: () -> Unit
    ) {
        // The loading dialog is shown before the coroutine starts and is hidden only after filter
        // returns and products has been replaced.
        UIReceiver.sendDialog(WebkitApplication.getInstance(), true)
        // The values are stored before the request runs, so they hold the requested filters even
        // if the request fails.
        this.productId = productId
        this.sku = sku
        this.state = state
        this.attributes = attributes
        this.onlyMissingAttributes = onlyMissingAttributes

        // Dispatchers.Main runs the products assignment and completion on the main thread, so
        // completion may touch views. GlobalScope ties the work to no lifecycle, so it is not
        // cancelled when the calling screen closes.
        GlobalScope.launch(Dispatchers.Main) {
            // Assigning through the setter rebuilds visualizerProducts before completion runs, so
            // an adapter rebuild triggered from completion reads the new rows.
            products = filter(productId, sku, state, attributes, onlyMissingAttributes)
            UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
            completion()
        }
    }

    fun showFilterDialog(context: Context, onClose: FilterProductsDialogClosedListener) {
        // Resolve the hosting activity by walking up the wrapped contexts
        val owner: Any? = if (context is DialogHostActivity) {
            // A context that is itself a DialogHostActivity is used directly; the other branches
            // depend only on which supertype DialogHostActivity has, so the same branch is taken
            // on every call.
            context
        } else if (Application::class.java.isAssignableFrom(DialogHostActivity::class.java)) {
            var currContext: Context? = context
            // Unwraps ContextWrapper layers through baseContext until it reaches a
            // DialogHostActivity or a context that is not a ContextWrapper; a chain with no match
            // ends in a safe cast that yields null.
            while (currContext is ContextWrapper && currContext !is DialogHostActivity) {
                currContext = currContext.baseContext
            }
            val activity: Activity? = currContext as? DialogHostActivity
            activity?.application as? DialogHostActivity
        } else if (Context::class.java.isAssignableFrom(DialogHostActivity::class.java)) {
            var currContext: Context? = context
            while (currContext is ContextWrapper && currContext !is DialogHostActivity) {
                currContext = currContext.baseContext
            }
            currContext as? DialogHostActivity
        } else if (Fragment::class.java.isAssignableFrom(DialogHostActivity::class.java)) {
            var currContext: Context? = context
            while (currContext is ContextWrapper && currContext !is DialogHostActivity) {
                currContext = currContext.baseContext
            }
            val activity = currContext as? DialogHostActivity
            activity?.supportFragmentManager?.fragments?.firstOrNull { (it as Any) is DialogHostActivity }
        } else {
            null
        }
        // A null owner means no host was found; no dialog is shown and the listener is dropped.
        val activity = owner as DialogHostActivity?
        if (activity != null) {
            val dialog = FilterARProductsFragment.newInstance(onClose)
            // The fragment receives onClose, which the products screen uses to rebuild its list
            // when the dialog closes; "FilterDialog" is the fragment manager tag.
            dialog.show(activity.supportFragmentManager, "FilterDialog")
        }
    }

}
