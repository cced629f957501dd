/*
 * Checks that TutorialPagerAdapter shows each item's image on its page. Three items are bound to a
 * ViewPager2 in a plain FragmentActivity, and each page's fragment is then read back by the tag
 * ViewPager2 gives it.
 */
package com.vallero.homeserviceswebkittemplate.shared.tutorial

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.bobsfurniture.retail.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class TutorialPagerAdapterTest {
    @Test
    fun eachPageShowsItsItemsImage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The pager gets an id before it is attached, since fragments held by ViewPager2 need
        // their container to have an id.
        val pager = ViewPager2(activity).apply { id = R.id.tutorialPager }
        activity.setContentView(pager)
        val images = listOf(R.drawable.ar_tutorial_img_1, R.drawable.ar_tutorial_img_2, R.drawable.ar_tutorial_img_3)
        pager.adapter = TutorialPagerAdapter(activity, images.map { TutorialItem("h", "t", "s", it) })
        // Gives the pager a size, so it can lay out its pages.
        pager.measure(1080, 1920); pager.layout(0, 0, 1080, 1920)

        for (page in images.indices) {
            // Jumps to the page without smooth scrolling. The idle and the new layout let that
            // page's fragment get created and attached.
            pager.setCurrentItem(page, false)
            shadowOf(Looper.getMainLooper()).idle()
            pager.measure(1080, 1920); pager.layout(0, 0, 1080, 1920)
            // ViewPager2's fragment adapter tags each fragment "f" plus its item id, which here is
            // the page position.
            val image = activity.supportFragmentManager.findFragmentByTag("f$page")!!.requireView() as ImageView
            // Robolectric's shadow drawable records the resource id it was created from.
            assertEquals(images[page], shadowOf(image.drawable).createdFromResId)
        }
    }
}
