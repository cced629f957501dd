package com.branotor.cloud.product_detail

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class ProductDetailViewManagerTest {
    private fun ArVisualizer.ids() = view.baseNode.getAllChildProductNodes().map { it.id.take(4) }

    private fun ArVisualizer.enterDetail() {
        tap(540f, 960f)
        await { ProductDetailViewManager.carrierNode }
    }

    private fun ArVisualizer.leftDetail() =
        await { (ProductDetailViewManager.exitAnimationComplete && ProductDetailViewManager.carrierNode == null).takeIf { it } }

    private fun ListView.swatches(category: Int) = adapter.getView(category, null, this).findViewById<GridView>(R.id.variantAttributeSwatches)

    private fun View.count(id: Int): Int = (if (this.id == id) 1 else 0) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).sumOf { g.getChildAt(it).count(id) } } ?: 0)

    private fun variantLoads() = StandInServers.requests.count { it.path == "/ar-api/productById/P101" }

    @Test
    fun theDetailCarriesACopyExitRestoresTheSceneAVariantReplacesTheSofaAndDeleteRemovesIt() {
        val ar = ArVisualizer()
        ar.confirmPlacement()
        ar.tap(540f, 960f)
        // an exit while the copy is still on its way in is refused: the detail mode stays
        ar.activity.findViewById<View>(R.id.exitProductDetailButton).performClick()
        assertTrue(ar.fragment.getProductDetailMode())
        ar.await { ProductDetailViewManager.carrierNode }
        // the copy hangs on the carrier that the camera orbits; the placed sofa is hidden
        assertEquals(listOf("deta", "P100", "P200"), ar.ids())
        assertTrue(ar.view.productOnlyMode)
        ar.activity.findViewById<View>(R.id.exitProductDetailButton).performClick()
        ar.leftDetail()
        assertEquals(listOf("P100", "P200"), ar.ids())
        assertFalse(ar.view.productOnlyMode)

        ar.enterDetail()
        val categories = ar.await { ar.activity.findViewById<ListView>(R.id.variantCategoriesList)?.takeIf { it.adapter?.count == 3 } }
        // one list in the drawer on the second entry too
        assertEquals(1, ar.activity.findViewById<View>(R.id.variantDrawer).count(R.id.variantCategoriesList))
        val colors = categories.swatches(0)
        val blue = colors.adapter.getView(1, null, colors).findViewById<ImageView>(R.id.swatchImage).drawable as GradientDrawable
        assertEquals(0xFF3355AA.toInt(), blue.color!!.defaultColor)

        // Blue (P101) with the sofa's Standard size narrows to P101, which replaces the sofa; Legs has no choice yet
        colors.performItemClick(null, 1, 1)
        ar.await { ProductDetailViewManager.copiedNode?.productInfo?.mxtProductID?.takeIf { it == "P101" } }
        assertEquals("P101", ProductDetailViewManager.originalNode!!.productInfo.mxtProductID)
        val loads = variantLoads()
        // Blue and Large have no product in common, whatever the Legs choice
        categories.swatches(1).performItemClick(null, 1, 1)
        categories.swatches(2).performItemClick(null, 0, 0)
        repeat(10) { ar.await { Unit } }
        assertEquals(loads, variantLoads())

        ar.activity.findViewById<View>(R.id.deleteButton).performClick()
        assertEquals("Sofa", ar.activity.findViewById<TextView>(R.id.deleteProductNameTextView).text)
        ar.activity.findViewById<View>(R.id.confirmDeleteButton).performClick()
        ar.leftDetail()
        assertEquals(listOf<String>(), ar.ids())
        ar.close()
    }
}
