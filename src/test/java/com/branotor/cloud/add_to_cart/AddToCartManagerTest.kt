/*
 * Robolectric tests of the add-to-cart dialog opened from the AR view that ArVisualizer drives.
 * The first test switches on the placed sofa's row and confirms. It then checks the saved cart
 * selection, the activity's result code, the emptied cart data and the shop's reply. The second
 * test checks that a ListView row view reused for another position shows that position's own
 * switch state.
 */
package com.branotor.cloud.add_to_cart

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.bobsfurniture.retail.R
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.product.MXTProduct
import com.vallero.homeserviceswebkittemplate.managers.ClientConfigurationsManager
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.CartStandIn
import stubs.StandInServers
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddToCartManagerTest {
    @Test
    fun theSwitchedOnPlacedProductGoesToTheCart() {
        // Started before ArVisualizer so cart requests reach this CartStandIn, which the end of
        // the test reads back through StandInServers.get.
        StandInServers.start(CartStandIn())
        val ar = ArVisualizer()
        ar.confirmPlacement()
        ar.openPage()
        ar.activity.findViewById<View>(R.id.addToCart).performClick()
        // The lambda yields null until the latest dialog is showing, so await keeps waiting until
        // then.
        val dialog = ar.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val list = dialog.findViewById<ListView>(R.id.listArea)
        // the sofa is listed; its legs are part of it
        assertEquals(1, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Sofa", row.findViewById<TextView>(R.id.productName).text)

        row.findViewById<SwitchCompat>(R.id.addToCartSwitch).performClick()
        dialog.findViewById<View>(R.id.addToCartButton).performClick()
        ar.await { Unit }
        assertFalse(dialog.isShowing)
        assertEquals(listOf("SKU100"), ClientConfigurationsManager.cartSelections.keys.map { it.sku })
        assertEquals(52, shadowOf(ar.activity).resultCode)
        assertTrue(ar.fragment.GetCartData().isEmpty())
        // the shop's answer, listed
        val result = ar.await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals("Products successfully added to cart:\nSofa\n", shadowOf(result).message.toString())
        // Some cart held by CartStandIn must map SKU100 to a quantity of 1.
        assertTrue(StandInServers.get<CartStandIn>().carts.values.any { it["SKU100"] == 1 })
        ar.close()
    }

    @Test
    fun aReusedRowShowsItsOwnProductsChoice() {
        val ar = ArVisualizer()
        ar.confirmPlacement()
        // a second sofa added from the picker
        ar.fragment.LoadProduct("SKU101", object : MXTCompletionHandler<MXTProduct, Exception, Int> {
            override fun OnSuccess(success: MXTProduct) = ar.fragment.OnAddToSceneProductLoaded(success)
        })
        ar.confirmPlacement()
        // Waits until the scene's base node holds both placed sofas before the dialog opens, so
        // the dialog lists two rows.
        ar.await { ar.view.baseNode.children.takeIf { it.size == 2 } }
        ar.activity.findViewById<View>(R.id.addToCart).performClick()
        val list = ar.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.findViewById<ListView>(R.id.listArea)
        assertEquals(2, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        row.findViewById<SwitchCompat>(R.id.addToCartSwitch).performClick()
        // scrolled: the row comes back for the other sofa, then for the chosen one
        val switch = list.adapter.getView(1, row, list).findViewById<SwitchCompat>(R.id.addToCartSwitch)
        assertFalse(switch.isChecked)
        assertTrue(list.adapter.getView(0, row, list).findViewById<SwitchCompat>(R.id.addToCartSwitch).isChecked)
        ar.close()
    }
}
