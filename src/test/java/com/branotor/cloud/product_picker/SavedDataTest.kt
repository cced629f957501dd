/*
 * Checks SavedData's previously viewed list against a bare Robolectric activity. Adding an id
 * again keeps one entry and moves it to the front, removal matches by id on a new MXTProduct
 * object, and a second activity built after the first is destroyed reads back the same list.
 */
package com.branotor.cloud.product_picker

import android.app.Activity
import com.branotor.cloud.product.MXTProduct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedDataTest {
    /**
     * Only the id is set, and it is the only field the assertions compare.
     */
    private fun product(id: String) = MXTProduct().apply { mxtProductID = id }

    @Test
    fun browsedProductsRunNewestFirstOnceEachAndSurviveTheScreen() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        fun ids() = SavedData.getPreviouslyViewedProducts(activity).map { it.mxtProductID }
        assertEquals(listOf<String>(), ids())
        SavedData.addProductToPreviouslyViewedList(activity, product("P100"))
        SavedData.addProductToPreviouslyViewedList(activity, product("P200"))
        SavedData.addProductToPreviouslyViewedList(activity, product("P100"))
        // The order of adds is P100, P200, P100, so the repeat moves P100 to the front rather than
        // adding a second copy.
        assertEquals(listOf("P100", "P200"), ids())
        SavedData.removeProductFromPreviouslyViewedList(activity, product("P200"))
        assertEquals(listOf("P100"), ids())

        // kept in the screen's preferences for its next instance
        controller.pause().stop().destroy()
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(listOf("P100"), SavedData.getPreviouslyViewedProducts(next).map { it.mxtProductID })
    }
}
