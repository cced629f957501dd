/*
 * Backs the swatch grid for one variant category: getView reuses or inflates a swatch view with
 * its holder stored in the view's tag, outlines the selected position and fills the swatch from an
 * image URL, a hex colour or plain text, in that order of preference. Remote images are downloaded
 * on a background coroutine, cached by attribute name, and applied only if the image view's tag
 * still holds the same URL. setSelectedIndex redraws the whole grid, and getSelectedItem needs
 * selectedIndex to point at a real position.
 */
package com.branotor.cloud.product_detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.branotor.cloud.R
import com.branotor.cloud.dto.VariantAttribute
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VariantAttributeGridAdapter: BaseAdapter {
    private val context: Context
    private val variantAttributeList: ArrayList<VariantAttribute>
    private var inflater: LayoutInflater? = null
    /**
     * Decoded bitmaps keyed by attribute name; an entry is reset to null before each fetch and
     * stays null if the download throws IOException or the stream can't be decoded.
     */
    private val imagesByAttributeName: MutableMap<String, Bitmap?> = mutableMapOf()
    /**
     * -1 means nothing is selected; VariantCategoryListAdapter skips grids whose value is negative
     * when intersecting product IDs.
     */
    internal var selectedIndex: Int = -1

    constructor(
        context: Context,
        variantAttributeList: ArrayList<VariantAttribute> = ArrayList()
    ) : super() {
        this.context = context
        this.variantAttributeList = variantAttributeList
    }

    /**
     * Empties the backing list in place without calling notifyDataSetChanged, and leaves
     * selectedIndex unchanged.
     */
    fun clear() {
        variantAttributeList.clear()
    }

    override fun getCount(): Int {
        return variantAttributeList.size
    }

    override fun getItem(position: Int): Any {
        return variantAttributeList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: VariantSwatchViewHolder
        if (convertView == null) {
            inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater!!.inflate(R.layout.view_variant_swatch, null)
            holder = VariantSwatchViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as VariantSwatchViewHolder
        }

        val variantAttribute: VariantAttribute = getItem(position) as VariantAttribute
        // Clearing the tag makes any download still running for this view's previous item find a
        // mismatched tag and skip the view; a new URL tag is set only if this item has an image.
        holder.swatchImage.tag = null

        // The selected swatch gets a reddish border and every other swatch a grey one.
        val borderColor = if(position == selectedIndex) "#FFA14444" else "#808080"
        holder.swatchImageBorder.setBackgroundColor(Color.parseColor(borderColor))

        // If there's no image URL or Hex Color get outta here
        if (variantAttribute.imageURL.isNullOrEmpty() && variantAttribute.hexColor.isNullOrEmpty()) {
            // With neither an image nor a colour, only swatchText gets the name; variantNameTextView is cleared.
            holder.swatchText.setText(variantAttribute.name)
            holder.variantNameTextView.setText("")
            return view
        }

        holder.variantNameTextView.setText(variantAttribute.name)

        // attempt to get image via imageURL, failing that, try to get variant color from hex string
        if (!variantAttribute.imageURL.isNullOrEmpty()) {
            // Two items with the same name share one cache entry, so the later fetch overwrites
            // the earlier one.
            imagesByAttributeName[variantAttribute.name] = null

            setVariantImageFromURL(
                holder.swatchImage,
                (getItem(position) as VariantAttribute).imageURL!!,
                variantAttribute.name
            )
        } else {
            // Color.parseColor throws IllegalArgumentException on an unparsable string; this
            // branch runs only when hexColor is non-empty.
            val colorValue = Color.parseColor(variantAttribute.hexColor)
            // mutate() keeps the colour to this swatch; an XML shape inflates as a GradientDrawable.
            holder.swatchImage.setImageDrawable(holder.swatchShape)
            val shapeDrawable: Drawable? = holder.swatchImage.drawable?.mutate()
            if (shapeDrawable is ShapeDrawable) {
                shapeDrawable.paint.color = colorValue
            } else if (shapeDrawable is GradientDrawable) {
                shapeDrawable.setColor(colorValue)
            }
        }

        return view
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // A full redraw is needed so the previously selected swatch's border turns back to grey.
        notifyDataSetChanged()
    }

    fun getSelectedItem(): VariantAttribute {
        // With selectedIndex at -1 or past the end, ArrayList.get throws
        // IndexOutOfBoundsException.
        return getItem(selectedIndex) as VariantAttribute
    }

    fun getVariantAttributes(): List<VariantAttribute> {
        // Returns a new list, so callers can't change the adapter's backing list through it.
        return variantAttributeList.toList()
    }

    private fun setVariantImageFromURL(imageView: ImageView, imageURL: String, attributeName: String) {
        // In order to run a Coroutine, a ```CoroutineScope``` must exist so we're using ```GlobalScope```
        imageView.tag = imageURL
        // Starts on the main thread, moves to the IO dispatcher for the download and decode, then
        // resumes on main before it touches the cache or the view.
        GlobalScope.launch(Dispatchers.Main) {
            val jobBitmap = withContext(Dispatchers.IO) {
                delay(100)
                try {
                    URL(imageURL).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    null
                }
            }
            imagesByAttributeName[attributeName] = jobBitmap
            // For example, the view is bound to URL A and then recycled for an item with URL B
            // before A finishes; the tag is now B, so A's bitmap is cached but not shown.
            if (imageView.tag == imageURL) {
                updateUI(imageView, attributeName)
            }
        }
    }

    private fun updateUI(view: ImageView, attributeName: String) {
        val bitmap = imagesByAttributeName[attributeName]

        // A null bitmap leaves the view showing whatever it already had.
        bitmap?.let { view.setImageBitmap(it) }
    }

    class VariantSwatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swatchImageBorder: ConstraintLayout = view.findViewById(R.id.swatchImageBorder)
        val variantNameTextView: TextView = view.findViewById(R.id.variantNameTextView)
        val swatchImage: ImageView = view.findViewById(R.id.swatchImage)
        /**
         * Read once from the layout, before any bitmap is set, so a colour swatch can restore the
         * shape after a recycled view has shown an image.
         */
        val swatchShape: Drawable? = swatchImage.drawable
        val swatchText: TextView = view.findViewById(R.id.swatchText)
    }
}
