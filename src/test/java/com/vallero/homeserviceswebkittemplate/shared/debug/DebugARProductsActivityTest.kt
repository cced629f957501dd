/*
 * Tests DebugARProductsActivity against ArCloudStandIn. The product list must show the catalog.
 * The PID and state filters must be sent to the server, while the attribute-count and "only
 * missing attributes" filters narrow the list that came back. Finishing the screen must empty
 * DebugARProductsManager.visualizerProducts. rows() keeps idling and laying out the RecyclerView
 * until the shown rows meet a condition. filter() fills in and confirms the filter dialog.
 */
package com.vallero.homeserviceswebkittemplate.shared.debug

import android.app.AlertDialog
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ArCloudStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class DebugARProductsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    @Before
    fun setUp() {
        AppProcess.start(app)
        StandInServers.start(ArCloudStandIn())
        AppProcess.startCloud(app)
    }

    /** The rows on screen, each as its title, attribute count, product id, SKU and state, once [ready]. */
    private fun rows(list: RecyclerView, ready: (List<String>) -> Boolean): List<String> {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
            val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.itemTitle) != null }
                .map { row -> listOf(R.id.itemTitle, R.id.itemAttributes, R.id.itemProductID, R.id.itemSKU, R.id.itemState)
                    .joinToString(" ") { row.findViewById<TextView>(it).text } }
            if (ready(rows) || System.currentTimeMillis() > end) return rows
            Thread.sleep(20)
        }
    }

    /**
     * Opens the dialog and idles so the fragment is shown. Spinner entries are chosen by their
     * text, and first() throws if that text is not offered.
     */
    private fun filter(activity: DebugARProductsActivity, pid: String, state: String, attributes: String = "Any", onlyMissing: Boolean = false) {
        activity.findViewById<android.view.View>(R.id.filterButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("FilterDialog") as FilterARProductsFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(R.id.filterPID).setText(pid)
        dialog.findViewById<Spinner>(R.id.filterState).run { setSelection((0 until count).first { getItemAtPosition(it) == state }) }
        dialog.findViewById<Spinner>(R.id.filterAttributes).run { setSelection((0 until count).first { getItemAtPosition(it) == attributes }) }
        dialog.findViewById<CheckBox>(R.id.filterOnlyMissingAttributesCheckBox).isChecked = onlyMissing
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun listsTheCatalogsProductsAndFiltersThemAtTheServer() {
        val controller = Robolectric.buildActivity(DebugARProductsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.productList)
        val all = listOf("Sofa 1 P100 SKU100 1", "Sofa 1 P101 SKU101 1", "Sofa legs 0 P200 SKU200 1")
        assertEquals(all, rows(list) { it.size == 3 })

        // Clears the log so that last() below is the filter's request.
        StandInServers.requests.clear()
        filter(activity, "P100", "Any")
        assertEquals(listOf("Sofa 1 P100 SKU100 1"), rows(list) { it.size == 1 })
        assertEquals("P100", StandInServers.requests.last().query["pid"])

        // a cleared PID and "Any" state send neither; state 2 matches none of the catalog's products
        filter(activity, "", "2")
        assertEquals(emptyList<String>(), rows(list) { it.isEmpty() })
        filter(activity, "", "Any")
        assertEquals(all, rows(list) { it.size == 3 })
        // A blank PID and the "Any" state leave both query parameters out.
        assertNull(StandInServers.requests.last().query["pid"])
        assertNull(StandInServers.requests.last().query["state"])
        // the attribute count and "only missing attributes" narrow the list that came back
        filter(activity, "", "Any", attributes = "1")
        // An attribute count of 1 drops the legs row, which has 0 attributes.
        assertEquals(all.take(2), rows(list) { it.size == 2 })
        filter(activity, "", "Any", onlyMissing = true)
        // Only the row with 0 attributes counts as missing attributes.
        assertEquals(all.drop(2), rows(list) { it.size == 1 })

        activity.finish()
        // Checked after finish() and before destroy.
        assertEquals(emptyList<Any>(), DebugARProductsManager.visualizerProducts)
        controller.pause().stop().destroy()
    }
}
