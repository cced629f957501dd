/*
 * Binds an array of products to list rows, each showing a name, a thumbnail and a switch that
 * mirrors whether the product is in the manager's selected list. getView reuses rows through a
 * holder kept in the row's tag, clears and tags the icon with the current product, then starts a
 * thumbnail download. The download decodes on the IO dispatcher, stores the bitmap per product,
 * and back on the main thread sets it only if the icon is still tagged with that product. Switch
 * clicks call the manager's select or deselect.
 */
package com.branotor.cloud.add_to_cart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.branotor.cloud.R
import com.branotor.cloud.product.MXTProduct

import java.io.IOException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddToCartListAdapter(private val addToCartManager: AddToCartManager, private val context: Context, private val productList: Array<MXTProduct> = arrayOf()) : BaseAdapter() {

    /**
     * Fetched again on each fresh inflation in getView.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Decoded thumbnails per product; a null value means the load is still running or failed.
     */
    private val imagesByProduct: MutableMap<MXTProduct, Bitmap?> = mutableMapOf()

    /**
     * Launched on the main dispatcher and switched to IO only for the network read and decode, so
     * the map write and updateUI run on the main thread.
     */
    private fun setThumbnailImageFromURL(view: ImageView, url: String, product: MXTProduct) {
        GlobalScope.launch(Dispatchers.Main) {
            val bitmap = try {
                withContext(Dispatchers.IO) {
                    // Load the image on a background thread.
                    delay(100)
                    URL(url).openStream().use { int -> BitmapFactory.decodeStream(int) }
                }
            } catch (e: IOException) {
                // A failed read stores null, so updateUI sets nothing and the icon stays cleared.
                null
            }
            imagesByProduct[product] = bitmap
            updateUI(view, product)
        }
    }

    /**
     * The identity check drops stale results: a row bound to A and then rebound to B while A
     * downloads has tag B, so A's bitmap is not shown.
     */
    private fun updateUI(view: ImageView, product: MXTProduct) {
        val bitmap: Bitmap? = imagesByProduct[product]
        bitmap?.let {
            if (view.tag === product) view.setImageBitmap(bitmap)
        }
    }

    override fun getCount(): Int {
        return productList.size
    }

    override fun getItem(position: Int): Any {
        return productList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, e.g. position 3 gives 3.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        val holder: ProductViewHolder
        if (convertView == null) {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater!!.inflate(R.layout.view_add_to_cart_item, null)
            holder = ProductViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ProductViewHolder
        }

        val product = getItem(position) as MXTProduct
        val imageUrl  = product.image?.thumb
        // Cleared before tagging so a recycled row does not show the previous product's picture
        // while the new one loads.
        holder.productIcon.setImageDrawable(null)
        holder.productIcon.tag = product
        if (!imageUrl.isNullOrEmpty()) {
            // Resetting here means every bind with a URL downloads the thumbnail again, even if a
            // bitmap was already stored.
            imagesByProduct[product] = null
            setThumbnailImageFromURL(holder.productIcon, imageUrl, product)
        }

        // Set on every bind so a recycled row shows and acts on its current product. The click
        // toggles the switch first, so isChecked is the new state.
        holder.addToCartSwitch.isChecked = product in addToCartManager.selectedProducts
        holder.addToCartSwitch.setOnClickListener {
            if (holder.addToCartSwitch.isChecked) addToCartManager.selectProduct(product) else addToCartManager.deselectProduct(product)
        }

        holder.productName.text = product.name
        return convertView
    }

    /**
     * Holds the three views looked up once per inflated row; it is kept as the row's tag.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val productName: TextView = view.findViewById(R.id.productName)
        val productIcon: ImageView = view.findViewById(R.id.productThumbnail)
        val addToCartSwitch: SwitchCompat = view.findViewById(R.id.addToCartSwitch)
    }
}
