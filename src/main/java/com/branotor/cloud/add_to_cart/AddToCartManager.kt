/*
 * Runs the add-to-cart overlay over the 3D view. open clears the selection, puts a blurred capture
 * of the GL surface behind the dialog, and shows a dialog listing products taken from the
 * fragment's nodes. While it is open, the list adapter calls selectProduct and deselectProduct as
 * switches toggle, and the add button copies the selection into the fragment's cart. Any dismissal
 * (exit button, touch outside or close) runs exit, which clears the selection, removes the
 * background layout and notifies the fragment. Its steps assume open runs before exit.
 */
package com.branotor.cloud.add_to_cart

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ListView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.branotor.cloud.R
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTNode
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import com.branotor.cloud.rendering.ScreenCaptor

import jp.wasabeef.blurry.Blurry

class AddToCartManager(var fragment: MXT3DCloudFragment, var mxt_GLSurface: MXT_GLSurfaceView) {

    /**
     * Internal so the adapter can read it when binding switches. It is a list, so selecting one
     * product twice stores it twice and the cart then gets it twice.
     */
    internal val selectedProducts: MutableList<MXTProduct> = mutableListOf()
    private var addToCartOverlay: Dialog? = null
    private var foregroundImageLayout: ConstraintLayout? = null

    /**
     * Neither clears the selection nor dismisses the dialog, so pressing the button again adds
     * every selected product again.
     */
    private fun addSelectedItemsToCart() {
        selectedProducts.forEach { product: MXTProduct -> fragment.cartItems.add(product) }
        fragment.OnAddToCartButtonPressed()
    }

    /**
     * Keeps only nodes that are MXTNode with a non-empty product name. Non-MXTNode values, null
     * product info and empty names are dropped, in the order of the map's values.
     */
    private fun displayItems(view: ListView) {
        val products = fragment.getNodesByProductInstanceId().values.toMutableList().mapNotNull { node ->
            val item = node as? MXTNode
            if (item?.productInfo?.name.isNullOrEmpty().not()) item?.productInfo else null
        }

        view.adapter = AddToCartListAdapter(this, fragment.requireContext(), products.toTypedArray())
    }

    private fun setUpBackground() {
        val context = fragment.requireContext()

        // Inflated once into the GL surface's parent. Inflating with a parent attaches the layout
        // and returns the parent, so the next line looks up the inflated layout by its id.
        if (foregroundImageLayout == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val baseViewGroup = mxt_GLSurface.parent as ViewGroup
            foregroundImageLayout = inflater.inflate(R.layout.view_foreground_image, baseViewGroup) as ConstraintLayout
            foregroundImageLayout = foregroundImageLayout?.findViewById<ConstraintLayout>(R.id.foregroundImageLayout) as ConstraintLayout
        }
        // Add blur effect to background
        val imageView = foregroundImageLayout?.findViewById<ImageView>(R.id.foregroundImageView) as ImageView
        // The blur (radius 25, image downsampled by 8) and the visibility change are posted to the
        // main looper, since views are touched only there.
        mxt_GLSurface.backgroundCaptor.getNewBackgroundImage(object : ScreenCaptor {
            override fun preCapture() {}
            override fun postCapture(bmp: Bitmap) {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    Blurry.with(context).radius(25).sampling(8).from(bmp).into(imageView)
                    imageView.visibility = View.VISIBLE
                    imageView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                }
            }
        })
    }

    private fun showDialog() {
        val context = fragment.requireContext()
        addToCartOverlay = Dialog(context)
        val dialog = addToCartOverlay!!
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.view_add_to_cart)
        // A touch outside cancels the dialog, which also dismisses it and so runs exit.
        dialog.setCanceledOnTouchOutside(true)

        dialog.setOnDismissListener {
            exit()
        }

        val metrics = context.resources.displayMetrics
        // The dialog takes 85% of each screen dimension, e.g. 1080x2400 pixels gives 918x2040.
        val width  = (metrics.widthPixels * 0.85).toInt()
        val height = (metrics.heightPixels * 0.85).toInt()
        dialog.window?.setLayout(width, height)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.show()
        fragment.OnAddToCartOpen()

        dialog.findViewById<MaterialButton>(R.id.exitAddToCartButton).setOnClickListener {
            addToCartOverlay?.dismiss()
        }
        dialog.findViewById<MaterialButton>(R.id.addToCartButton).setOnClickListener {
            addSelectedItemsToCart()
        }

        val listView = dialog.findViewById<ListView>(R.id.listArea)
        displayItems(listView)
    }

    /**
     * Dismissing runs exit through the dismiss listener.
     */
    fun close() {
        addToCartOverlay?.dismiss()
    }

    fun deselectProduct(item: MXTProduct) {
        selectedProducts.remove(item)
    }

    fun exit() {
        selectedProducts.clear()
        // The non-null cast throws if the layout is null or has no parent, so exit needs
        // setUpBackground to have run since the last exit.
        val parentView = foregroundImageLayout?.parent as ViewGroup
        parentView.removeView(foregroundImageLayout)
        foregroundImageLayout = null
        fragment.OnAddToCartClose()
    }

    fun open() {
        // Drops any selection left over before the new dialog shows its switches.
        selectedProducts.clear()
        setUpBackground()
        showDialog()
    }

    fun selectProduct(item: MXTProduct) {
        selectedProducts.add(item)
    }
}
