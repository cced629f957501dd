/*
 * Drives the product picker dialog end to end inside a Robolectric-hosted AR visualizer. A
 * placement is confirmed, the more-options button opens the dialog, and the test walks the
 * category list from the root down to a leaf whose products load later than the click. The list,
 * header and back control are read after each step, including a back press made before a leaf's
 * products arrive. Adding the sofa closes the dialog, and a second confirmed placement leaves two
 * children under the base node. Reopening the picker and selecting its second tab shows the sofa
 * in the browsed list.
 */
package com.branotor.cloud.product_picker

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.bobsfurniture.retail.R
import com.branotor.cloud.dto.ProductCategory
import com.branotor.cloud.product.MXTProduct
import com.google.android.material.tabs.TabLayout
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MXTProductPickerTest {
    /**
     * Each adapter row is either a ProductCategory or an MXTProduct, so the name comes from
     * whichever cast succeeds; any other row type makes the second cast throw.
     */
    private fun ListView.names() = (0 until adapter.count).map {
        (adapter.getItem(it) as? ProductCategory)?.name ?: (adapter.getItem(it) as MXTProduct).name
    }

    @Test
    fun theCategoryTreeLeadsToTheSofaWhichIsAddedToTheSceneAndRememberedAsBrowsed() {
        val ar = ArVisualizer()
        ar.confirmPlacement()
        ar.activity.findViewById<View>(R.id.moreOptions).performClick()
        // The dialog appears only after the click is processed, so the visualizer is turned until
        // the latest dialog is showing.
        val dialog = ar.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val list = dialog.findViewById<ListView>(R.id.categoryListView)
        val header = dialog.findViewById<TextView>(R.id.categoryHeaderText)
        val back = dialog.findViewById<View>(R.id.previousCategory)
        assertEquals(listOf("Living"), list.names())
        assertEquals(View.GONE, back.visibility)

        list.performItemClick(null, 0, 0)
        assertEquals(listOf("Sofas"), list.names())
        assertEquals("Living", header.text)
        assertEquals(View.VISIBLE, back.visibility)
        assertEquals("Categories", dialog.findViewById<TextView>(R.id.previousCategoryTextView).text)
        // back before a leaf's products have come stays on this level
        list.performItemClick(null, 0, 0)
        back.performClick()
        assertEquals(listOf("Sofas"), list.names())
        assertEquals("Living", header.text)
        // a leaf category lists its products
        list.performItemClick(null, 0, 0)
        // The leaf's products come in after the click, so this polls until the list holds exactly
        // the sofa.
        ar.await { list.names().takeIf { it == listOf("Sofa") } }
        assertEquals("Sofas", header.text)
        back.performClick()
        assertEquals(listOf("Sofas"), list.names())
        assertEquals("Living", header.text)
        list.performItemClick(null, 0, 0)
        ar.await { list.names().takeIf { it == listOf("Sofa") } }

        list.adapter.getView(0, null, list).findViewById<View>(R.id.addToSceneButton).performClick()
        assertFalse(dialog.isShowing)
        // the host loads the product and places it on the floor beside the first
        ar.confirmPlacement()
        // Two children means the new sofa sits beside the first one, not under it.
        ar.await { ar.view.baseNode.children.takeIf { it.size == 2 } }

        ar.activity.findViewById<View>(R.id.moreOptions).performClick()
        // Excluding the first dialog stops the await from returning the closed one before the new
        // dialog has shown.
        val again = ar.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it != dialog } }
        again.findViewById<TabLayout>(R.id.productTabLayout).getTabAt(1)!!.select()
        // The browsed tab's list is the first child of the list area once its tab is selected.
        val browsed = again.findViewById<ViewGroup>(R.id.listArea).getChildAt(0) as ListView
        assertEquals(listOf("Sofa"), browsed.names())
        ar.close()
    }
}
