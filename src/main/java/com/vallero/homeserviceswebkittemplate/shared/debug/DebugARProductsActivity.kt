/*
 * Shows a debug list of products fetched from the API. onCreate requests the unfiltered list and
 * stores it in DebugARProductsManager, whose products setter derives the visualizerProducts rows.
 * Only then does it build a one-category adapter over those rows. The filter button opens the
 * manager's filter dialog, and closing that dialog makes the adapter rebuild from whatever rows
 * the manager holds by then. finish empties the manager's lists, because that singleton outlives
 * this screen.
 */
package com.vallero.homeserviceswebkittemplate.shared.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.branotor.cloud.api.ApiService
import com.velrevio.mxt_ecomm_shared_android.adapters.CategoryRecyclerAdapter
import ids.ViewIds

class DebugARProductsActivity : BackgroundLocationPermissionActivity() {

    private lateinit var adapter: CategoryRecyclerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_ar_products)

        // Filters are left at their default; only the callbacks are passed
        ApiService.getInstance().getProductList(completion = { productList ->
            DebugARProductsManager.products = productList.products.orEmpty()
            setupAdapter()
            UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
        }, error = { volleyError ->
            UIReceiver.sendDialog(WebkitApplication.getInstance(), false)
        })

        findCachedView<AppCompatImageView>(ViewIds.filterButton)!!.setOnClickListener {
            DebugARProductsManager.showFilterDialog(this, object : FilterProductsDialogClosedListener {
                override fun onClose() {
                    // Guards against the dialog closing before the first product list has arrived,
                    // when setupAdapter has not yet run and adapter is still unset.
                    if (::adapter.isInitialized) adapter.rebuild()
                }
            })
        }
    }

    /**
     * The manager is a singleton, so its lists are emptied here rather than kept after the screen
     * closes.
     */
    override fun finish() {
        super.finish()
        DebugARProductsManager.products = emptyList()
        DebugARProductsManager.visualizerProducts = emptyList()
    }

    private fun setupAdapter() {
        val rootAdapter: CategoryRecyclerAdapter = object : CategoryRecyclerAdapter() {
            // category.items was given the list that existed at setup time, and setFilters later
            // replaces visualizerProducts with a new list, so rebuild points the category at the
            // current list before redrawing.
            override fun rebuild() {
                findCategory("Products")?.items = DebugARProductsManager.visualizerProducts
                super.rebuild()
            }
        }

        val category = CategoryRecyclerAdapter.Category("Products")
        category.items = DebugARProductsManager.visualizerProducts
        category.bodyLayoutId = R.layout.view_ar_product_list_item
        category.bodyBinder = object : CategoryRecyclerAdapter.Category.Binder() {
            override fun bind(holder: CategoryRecyclerAdapter.Holder, item: Any?, position: Int) {
                // Items that are not a VisualizerProduct leave the row's views as they were.
                val product = item as? VisualizerProduct ?: return

                holder.findView<AppCompatTextView>(R.id.itemTitle)?.let { it.text = product.productName }
                // Shows the number of attributes, not their values; each findView result is
                // optional, so a view missing from the layout is skipped.
                holder.findView<AppCompatTextView>(R.id.itemAttributes)?.let { it.text = product.attributes.size.toString() }
                holder.findView<AppCompatTextView>(R.id.itemProductID)?.let { it.text = product.productID }
                holder.findView<AppCompatTextView>(R.id.itemSKU)?.let { it.text = product.sku }
                holder.findView<AppCompatTextView>(R.id.itemState)?.let { it.text = product.state.toString() }
            }
        }
        rootAdapter.addCategory(category)
        adapter = rootAdapter
        // This runs only inside the success callback, so the list stays empty until the request
        // succeeds, and on an error no adapter is attached.
        findCachedView<RecyclerView>(ViewIds.productList)!!.adapter = adapter
    }

    /**
     * A map containing cached results for [findViewById].
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * A cached variant of [findViewById], useful for avoiding repeatedly calling findViewById() while performing a batch of view manipulations.
     */
    fun <T : View?> findCachedView(@IdRes id: Int): T? {
        // getOrPut is inline, so the return null inside the lambda exits findCachedView without
        // storing anything, and a missing view is looked up again on the next call. Views that are
        // found stay cached for the activity's life. The cast to T is unchecked, so asking for the
        // wrong type under a cached id fails only where the result is used.
        return viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        } as T
    }

    companion object {

        /**
         * Opens this screen with a plain explicit intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, DebugARProductsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
