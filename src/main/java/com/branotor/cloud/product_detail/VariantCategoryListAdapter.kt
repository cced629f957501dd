/*
 * Lists variant categories, one row each with a name and a grid of swatches, and keeps one
 * VariantAttributeGridAdapter per category name so selections survive row recycling. When a
 * category's grid is first created, every attribute whose product IDs contain selectedProductId is
 * selected in turn, so the last match stays selected. Tapping a swatch opens the drawer if it is
 * collapsed and records the selection. It then intersects the selected attributes' product IDs
 * across categories, and when exactly one product is left, ProductDetailViewManager loads it.
 */
package com.branotor.cloud.product_detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branotor.cloud.R
import com.branotor.cloud.dto.VariantAttribute
import com.branotor.cloud.dto.VariantCategory

class VariantCategoryListAdapter: BaseAdapter {
    private val context: Context
    private val variantCategoryList: ArrayList<VariantCategory>
    private var inflater: LayoutInflater? = null
    /**
     * Filled lazily in getView; categories with the same name share one grid adapter.
     */
    private val swatchesByCategory = mutableMapOf<String, VariantAttributeGridAdapter>()
    /**
     * Read only when a category's grid adapter is first created, so changing it later doesn't
     * reselect grids that already exist.
     */
    internal var selectedProductId = ""

    constructor(
        context: Context,
        variantCategoryList: ArrayList<VariantCategory> = ArrayList()
    ): super() {
        this.context = context
        this.variantCategoryList = variantCategoryList
    }

    /**
     * This intersects the product IDs of each category's selected attribute, e.g. {A,B,C} ∩ {B,C}
     * ∩ {C} = {C}; an empty intersection stays empty. Categories with no selection yet are left out.
     */
    private fun productIdsForSelectedItems(): Set<String> {
        // Null means no category has contributed yet, which is kept apart from an intersection
        // that has become empty.
        var commonProductIds: Set<String>? = null
        swatchesByCategory.forEach {
            if (it.value.selectedIndex < 0) return@forEach
            val selected = it.value.getSelectedItem()
            val selectionProductIds = selected.productIds
            commonProductIds = commonProductIds?.intersect(selectionProductIds) ?: selectionProductIds
        }

        return commonProductIds ?: setOf()
    }

    private fun swapToVariant() {
        val commonProductIds = productIdsForSelectedItems()
        // Zero or several matching products leave the current variant as it is.
        if (commonProductIds.size == 1) {
            ProductDetailViewManager.loadVariant(commonProductIds.single())
        }
    }

    internal fun clear() {
        // Each grid's list is emptied before the map drops its adapter.
        swatchesByCategory.forEach {
            it.value.clear()
        }
        swatchesByCategory.clear()
        variantCategoryList.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return variantCategoryList.size
    }

    override fun getItem(position: Int): Any {
        return variantCategoryList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: VariantAttributeViewHolder
        if (convertView == null) {
            inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater!!.inflate(R.layout.view_variants, null)
            holder = VariantAttributeViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as VariantAttributeViewHolder
        }

        val variantCategory: VariantCategory = getItem(position) as VariantCategory

        holder.name.setText(variantCategory.name)

        if (swatchesByCategory.containsKey(variantCategory.name)) {
            // A cached adapter keeps its earlier selectedIndex.
            holder.swatches.setAdapter(swatchesByCategory[variantCategory.name])
        } else {
            val variantAttributeAdapter = VariantAttributeGridAdapter(
                context = context,
                variantAttributeList = variantCategory.attributes!!.toCollection(ArrayList<VariantAttribute>())
            )
            swatchesByCategory[variantCategory.name] = variantAttributeAdapter
            holder.swatches.adapter = variantAttributeAdapter
            variantAttributeAdapter.getVariantAttributes().forEachIndexed { index, variantAttribute ->
                if (variantAttribute.productIds.contains(selectedProductId)) {
                    variantAttributeAdapter.setSelectedIndex(index)
                }
            }
        }

        // The listener is set again on every bind so it captures this row's category; the lambda's
        // parameters shadow getView's position, view and parent.
        holder.swatches.setOnItemClickListener { parent, view, position, id ->
            if (!ProductDetailViewManager.isVariantDrawerExpanded) {
                ProductDetailViewManager.showOrHideDrawer()
            }
            // The branch above has already put an adapter under this name, so the lookup can't
            // miss.
            val variantSelectionAdapter = swatchesByCategory[variantCategory.name]!!
            variantSelectionAdapter.setSelectedIndex(position)
            swapToVariant()
        }

        return view
    }

    class VariantAttributeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.variantAttributeName)
        val swatches: GridView = view.findViewById(R.id.variantAttributeSwatches)
    }
}
