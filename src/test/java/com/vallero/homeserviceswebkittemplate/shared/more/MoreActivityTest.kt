/*
 * Exercises the More screen. tap() lays out the navigation list tall enough to bind every item,
 * clicks the item with the given title, and idles the main looper. The first test follows Track
 * Order into MoreDetailActivity: it survives recreation, lets back step through web history before
 * closing, and passes a login result back. The second test walks the header's view tree to find
 * and click its back arrow.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.views.MagneticHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreActivityTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    private fun more(): MoreActivity {
        AppProcess.start(app)
        return Robolectric.buildActivity(MoreActivity::class.java).setup().get()
    }

    private fun tap(activity: MoreActivity, title: String) {
        val list = activity.findViewById<RecyclerView>(R.id.moreNavigationRecyclerView)
        // 10000 px tall so every item is laid out and reachable through childCount.
        list.measure(1080, 10000); list.layout(0, 0, 1080, 10000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.tutTitle)?.text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun phoneOpensAWebPageInTheDetailScreenWhoseBackStepsBackInTheWebFirst() {
        val more = more()
        tap(more, "Track Order")

        val started = shadowOf(more).nextStartedActivityForResult
        // Request code 42 is the code MoreActivity's result callback receives below.
        assertEquals(42, started.requestCode)
        // Turning the phone recreates the screen, which keeps its one page.
        val detail = Robolectric.buildActivity(MoreDetailActivity::class.java, started.intent).setup().recreate().get()
        assertEquals(1, detail.supportFragmentManager.fragments.count { it.id == R.id.detailFragmentContainer })
        assertEquals("Track Order", detail.findViewById<MagneticHeader>(R.id.detailHeader).title.text.toString())
        val web = detail.findViewById<WebView>(R.id.wvMain)
        assertEquals("https://www.shop.example/account/orders", shadowOf(web).lastLoadedUrl)

        // The user follows a link on the page.
        shadowOf(web).pushEntryToHistory("https://www.shop.example/account/orders")
        shadowOf(web).pushEntryToHistory("https://www.shop.example/account/orders/7")
        detail.onBackPressed()
        assertFalse(detail.isFinishing)
        assertEquals(1, shadowOf(web).goBackInvocations)
        // With no earlier page left, the second back press finishes the screen.
        detail.onBackPressed()
        assertTrue(detail.isFinishing)

        // A login in the detail page (result 44) reaches the main screen.
        shadowOf(more).callOnActivityResult(42, 44, null)
        // MoreActivity passes result 44 on as its own result.
        assertEquals(44, shadowOf(more).resultCode)
    }

    @Test
    fun theHeaderArrowCloses() {
        val more = more()
        // The header's back arrow: its only image.
        val views = ArrayDeque<View>(listOf(more.findViewById(R.id.moreHeader)))
        // A breadth-first walk that removes the front view and appends its children until the
        // front is an AppCompatImageView. If the header holds no such image, the deque runs empty
        // and the walk throws.
        while (views.first() !is AppCompatImageView) views.removeFirst().let { v -> (v as? ViewGroup)?.children?.let(views::addAll) }
        views.first().performClick()
        assertTrue(more.isFinishing)
    }
}
