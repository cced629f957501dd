/*
 * Keeps a most-recent-first list of viewed products in the Activity's private preferences, stored
 * as one Gson JSON array under a single key. Adding or removing reads the whole list, drops the
 * entry with the same mxtProductID, prepends the product when adding, and writes the whole array
 * back. Every method casts the context to Activity, so callers must pass one.
 */
package com.branotor.cloud.product_picker

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.branotor.cloud.product.MXTProduct

object SavedData {
    const val PREVIOUSLY_VIEWED_PRODUCTS = "previouslyViewedProducts"
    
    /**
     * Replaces the stored list in full. apply() updates the preferences in memory at once and
     * writes to disk in the background.
     */
    private fun persistPreviouslyViewedProducts(context: Context, products: Array<MXTProduct>) {
        (context as Activity).getPreferences(Context.MODE_PRIVATE)?.let { sharedPref ->
            with (sharedPref.edit()) {
                val gson = Gson()
                val jsonString = gson.toJson(products)
                putString(PREVIOUSLY_VIEWED_PRODUCTS, jsonString)
                apply()
            }
        }
    }
    
    private fun removeMatchingProductFromArray(product: MXTProduct, input: Array<MXTProduct>): MutableList<MXTProduct> {
        val products: MutableList<MXTProduct> = input.toMutableList()
        // Only the first entry with a matching ID is removed. Because adding always removes before
        // prepending, a list written only through these methods holds each ID at most once.
        val matchingProduct = products.find({ it.mxtProductID == product.mxtProductID })
        matchingProduct?.let { products.remove(it) }
        return products
    }
    
    fun addProductToPreviouslyViewedList(context: Context, product: MXTProduct) {
        val products = getPreviouslyViewedProducts(context)
        val filtrationSafeList = removeMatchingProductFromArray(product, products)
        
        // Prepending keeps the newest view first: with [B, A] stored, viewing A gives [A, B].
        filtrationSafeList.add(0, product)
        val updatedProducts: Array<MXTProduct> = filtrationSafeList.toTypedArray()
        
        persistPreviouslyViewedProducts(context, updatedProducts)
    }
    
    fun getPreviouslyViewedProducts(context: Context): Array<MXTProduct> {
        (context as Activity).getPreferences(Context.MODE_PRIVATE)?.let { sharedPref ->
            val gson = Gson()
            val jsonString: String? = sharedPref.getString(PREVIOUSLY_VIEWED_PRODUCTS, "")
            val obj = gson.fromJson<Array<MXTProduct>>(
                jsonString,
                Array<MXTProduct>::class.java
            )
            
            // When parsing yields null, control falls through to the empty array below.
            obj?.let {
                return obj
            }
        }
        
        // Callers never get null; an empty array stands for "nothing saved".
        return arrayOf()
    }

    /**
     * Removing a product that is not in the list rewrites the list unchanged.
     */
    fun removeProductFromPreviouslyViewedList(context: Context, product: MXTProduct) {
        val products = getPreviouslyViewedProducts(context)
        val filtrationSafeList = removeMatchingProductFromArray(product, products)

        val updatedProducts: Array<MXTProduct> = filtrationSafeList.toTypedArray()

        persistPreviouslyViewedProducts(context, updatedProducts)
    }
}
