/*
 * Robolectric test of the AR debug views. setRenderDebugViews shows the panel, and the menu popup
 * lists the placed product's id and SKU. Its items turn on the read-outs, and later frames fill in
 * the node position with nothing logged under ContentValues.
 */
package com.branotor.cloud.debug

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DebugViewManagerTest {
    @Test
    fun theDebugPanelShowsTheChosenReadOutsAndTheFramesDrawTheDebugViews() {
        val ar = ArVisualizer()
        ar.confirmPlacement()
        val panel = ar.activity.findViewById<View>(R.id.debug_views_layout)
        assertEquals(View.GONE, panel.visibility)
        ar.fragment.setRenderDebugViews(true)
        assertEquals(View.VISIBLE, panel.visibility)

        // Each menu item is clicked once. The point-cloud checkbox and the node-position read-out
        // end up on, while the FPS counter, whose item is not clicked, stays hidden.
        ar.activity.findViewById<View>(R.id.menu_button).performClick()
        val menu = shadowOf(ar.app).latestPopupWindow.contentView
        assertEquals("P100", menu.findViewById<TextView>(R.id.product_id_value).text)
        assertEquals("SKU100", menu.findViewById<TextView>(R.id.client_sku_value).text)
        for (item in listOf(R.id.node_position, R.id.point_cloud, R.id.ground_plane, R.id.bounding_box)) {
            menu.findViewById<View>(item).performClick()
        }
        assertTrue(menu.findViewById<CheckBox>(R.id.point_cloud_checkBox).isChecked)
        assertEquals(View.VISIBLE, ar.activity.findViewById<View>(R.id.node_position_text).visibility)
        assertEquals(View.GONE, ar.activity.findViewById<View>(R.id.fps_counter_text).visibility)
        // the sofa's position, read on the frames that also draw the point cloud, planes and boxes
        val position = ar.await { ar.activity.findViewById<TextView>(R.id.node_position_value).text.takeIf { it.startsWith("(") } }
        assertTrue(position.toString(), position.endsWith("-2.078461)"))
        // No messages may be logged under the ContentValues tag while the debug views are drawn.
        assertTrue(ShadowLog.getLogsForTag("ContentValues").isEmpty())
        ar.close()
    }
}
