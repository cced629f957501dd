/*
 * Tests the sectioned adapter end to end. Two categories are built with section, added, and
 * attached to a RecyclerView. rebuild is then called and the main looper idled so the list lays
 * out real rows. The test reads the view type at each adapter position and the text the binders
 * wrote into each row. It then hides one category and calls rebuild again before reading itemCount
 * once more.
 */
package com.velrevio.mxt_ecomm_shared_android.adapters

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryRecyclerAdapterTest {
    /**
     * One platform layout serves as header, body and placeholder row, and its root is the TextView
     * with id text1 that the binders write to.
     */
    private val row = android.R.layout.simple_list_item_1

    /**
     * Writes prefix, position, a colon and the data, so textBinder("header ") at position 0 with
     * data "unread" gives "header 0:unread"; the !! throws if a row layout lacks text1.
     */
    private fun textBinder(prefix: String) = object : CategoryRecyclerAdapter.Category.Binder() {
        override fun bind(holder: CategoryRecyclerAdapter.Holder, data: Any?, position: Int) {
            // The body rows show "0:a" and "1:b" at adapter positions 1 and 2, so position here is
            // the index within the category's items, not the adapter position.
            holder.findView<TextView>(android.R.id.text1)!!.text = "$prefix$position:$data"
        }
    }

    private fun section(tag: String, items: List<Any>) = CategoryRecyclerAdapter.Category(tag).apply {
        this.items = items
        headerRequiresItems = true
        headerLayoutId = row
        bodyLayoutId = row
        placeholderLayoutId = row
        headerData = tag
        headerBinder = textBinder("header ")
        bodyBinder = textBinder("")
    }

    @Test
    fun buildsSectionsWithHeadersBodiesAndPlaceholders() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = CategoryRecyclerAdapter()
        adapter.addCategory(section("unread", listOf("a", "b")))
        adapter.addCategory(section("read", emptyList()))
        val list = RecyclerView(activity)
        activity.setContentView(list)
        list.adapter = adapter
        // rebuild is called after both categories are added and the adapter is attached, and again
        // after each visibility change, before itemCount is read.
        adapter.rebuild()
        // Idling lets the RecyclerView measure and lay out, without which childCount below would
        // be zero.
        shadowOf(Looper.getMainLooper()).idle()

        // The empty section keeps no header (it requires items) and shows its placeholder row, unbound.
        assertEquals(listOf(14, 10, 10, 22), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val texts = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("header 0:unread", "0:a", "1:b", ""), texts)

        // Hiding "unread" removes its header and both bodies, leaving only the placeholder of the
        // empty "read" section.
        adapter.setCategoryVisible("unread", false)
        adapter.rebuild()
        assertEquals(listOf(22), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }
}
