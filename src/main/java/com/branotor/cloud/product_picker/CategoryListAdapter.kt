/*
 * Backs a list widget that shows either product categories or products, picked once at
 * construction by whether a product array was passed. getCount, getItem, getItemId and getView all
 * branch on that fixed mode. getView inflates a category or product row and keeps its view holder
 * in the row's tag, so recycled rows skip the lookups. Product thumbnails are fetched off the main
 * thread into a per-product bitmap map, and a finished fetch draws only if the image view's tag
 * still names that product.
 */
package com.branotor.cloud.product_picker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branotor.cloud.R
import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.product.MXTProduct
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryListAdapter(private val mxtProductPicker: MXTProductPicker,
                          private val context: Context,
                          private val productCategoryList: Array<ProductCategory> = arrayOf(),
                          private val productList: Array<MXTProduct> = arrayOf()) : BaseAdapter() {

    enum class ListType { CATEGORY, PRODUCT}

    private var listType: ListType
    private var inflater: LayoutInflater? = null
    private val imagesByProduct = mutableMapOf<MXTProduct, Bitmap?>()

    init {
        // A non-empty product array wins; with both arrays empty the adapter is in category mode
        // and reports zero rows.
        listType = if (productList.isEmpty()) ListType.CATEGORY
        else ListType.PRODUCT
    }

    private fun setThumbnailImageFromURL(imageView: ImageView, imageURL: String, product: MXTProduct) {
        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = withContext(Dispatchers.IO) {
                delay(100)
                try {
                    // use closes the stream after decoding; an IOException yields null, so the map
                    // can hold null for a product.
                    URL(imageURL).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    null
                }
            }
            imagesByProduct[product] = bitmap
            // The row may have been recycled for another product while loading; the tag set in
            // getView stops a late bitmap from landing on the wrong row.
            if (imageView.tag == product) updateUI(imageView, product)
        }
    }

    private fun updateUI(imageView: ImageView, product: MXTProduct) {
        // A missing or null entry leaves the view untouched; getView has already cleared it.
        imagesByProduct[product]?.let { bitmap ->
            imageView.setImageBitmap(bitmap)
        }

    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val categoryName: TextView
        init {
            categoryName = view.findViewById(R.id.categoryNameTextView)
        }
    }

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productName: TextView = view.findViewById(R.id.productName)
        val productIcon: ImageView = view.findViewById(R.id.productThumbnail)
        val addToSceneButton: TextView = view.findViewById(R.id.addToSceneButton)
    }

    override fun getCount(): Int {
        return if (listType == ListType.CATEGORY){
            productCategoryList.size
        } else {
            productList.size
        }
    }

    override fun getItem(position: Int): Any {
        return if (listType == ListType.CATEGORY){
            productCategoryList[position]
        } else {
            productList[position]
        }
    }

    /**
     * Categories report their own id, while products report their row position.
     */
    override fun getItemId(position: Int): Long {
        return if (listType == ListType.CATEGORY){
            (getItem(position) as ProductCategory).id.toLong()
        } else {
            position.toLong()
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val vi: View
        val viewHolder: RecyclerView.ViewHolder

        if (convertView == null) {
            if (listType == ListType.CATEGORY){
                inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                vi = inflater!!.inflate(R.layout.view_product_picker_category_list_item, null)
                viewHolder = CategoryViewHolder(vi)
            } else {
                inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                vi = inflater!!.inflate(R.layout.view_product_picker_product_list_item, null)
                viewHolder = ProductViewHolder(vi)
            }
            // The convertView branch reads this holder back; since the mode never changes after
            // init, the holder casts below match the row's layout.
            vi.tag = viewHolder
        } else {
            viewHolder = convertView.tag as RecyclerView.ViewHolder
            vi = convertView
        }

        if (listType == ListType.CATEGORY){
            (viewHolder as CategoryViewHolder).categoryName.text = (getItem(position) as ProductCategory).name
        } else {
            val product = getItem(position) as MXTProduct
            val imageURL = product.image?.thumb
            (viewHolder as ProductViewHolder).productIcon.tag = product
            // Clearing first keeps a recycled row from showing the previous product's thumbnail
            // while this one is missing or loading.
            viewHolder.productIcon.setImageDrawable(null)
            if (imagesByProduct[product] != null) {
                val productViewHolder = viewHolder as ProductViewHolder
                updateUI(productViewHolder.productIcon, product)
            } else if (!imageURL.isNullOrEmpty()) {
                // Placeholder entry so the image is only requested once
                imagesByProduct[product] = null
                val productViewHolder = viewHolder as ProductViewHolder
                setThumbnailImageFromURL(productViewHolder.productIcon, imageURL, product)
            }
            (viewHolder as ProductViewHolder).addToSceneButton.setOnClickListener {
                mxtProductPicker.addProductToScene(product)
            }

            viewHolder.productName.text = product.name

        }


        return vi
    }
}
