/*
 * Checks the variant drawer: opening, switching attributes, picking a variant tile, and closing.
 * The tests find views by their shown text and draw the decor view frame by frame, so MotionLayout
 * transitions advance. The listener records each chosen product id, or "dismissed" when the drawer
 * is dismissed.
 */
package com.vallero.homeserviceswebkittemplate.shared.visualizer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VisualizerVariantDrawerTest {
    /**
     * Each variant uses its id as product id, name and more, and has one Color and one Size
     * attribute.
     */
    private fun variant(id: String, color: String, size: String) = VisualizerProduct(id, id, 1, id, "sku-$id").apply {
        attributes.add(VisualizerProduct.Attribute.create("Color", color, mapOf<String, String>()))
        attributes.add(VisualizerProduct.Attribute.create("Size", size, mapOf<String, String>()))
    }

    /**
     * Searches depth first and matches only views that are shown, so text in hidden sections is
     * not found.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** The screen draws its frames (MotionLayout runs its transitions as it draws). */
    private fun drawFrames(content: View, done: () -> Boolean) {
        // The decor view must already have a size. A zero width or height makes createBitmap
        // throw.
        val frame = Canvas(Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888))
        // Unlike runCameraUntil, reaching the 3 s limit just ends the loop, and the assertions
        // that follow decide the result.
        val until = System.currentTimeMillis() + 3000
        while (!done() && System.currentTimeMillis() < until) {
            Thread.sleep(16)
            // Each pass advances the looper by one 16 ms frame and then draws, so animations step
            // as they would on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            content.draw(frame)
        }
    }

    @Test
    fun aTilePicksTheVariantSharingMostAttributesWithTheShownOne() {
        // The app process is started before the drawer is created.
        AppProcess.start(ApplicationProvider.getApplicationContext<WebkitApplication>())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val redSmall = variant("1", "red", "S")
        val redLarge = variant("2", "red", "L")
        val blueLarge = variant("3", "blue", "L")
        val chosen = mutableListOf<String>()
        VisualizerVariantDrawer.create(object : VisualizerVariantDrawer.VariantListener {
            override fun onDismiss() { chosen.add("dismissed") }
            override fun onProductChanged(product: VisualizerProduct) { chosen.add(product.productID!!) }
        }, VisualizerProductInformation(redSmall, listOf(redSmall, redLarge, blueLarge)))
        val content = activity.window.decorView
        // the drawer slides in
        val opened = System.currentTimeMillis() + 500
        drawFrames(content) { System.currentTimeMillis() > opened }

        // the attribute buttons switch the tiles shown; a tile asks for {red, L}: red-L shares both, blue-L one
        (content.withText("Size")!!.parent.parent as View).performClick()
        (content.withText("L")!!.parent as View).performClick()
        (content.withText("Color")!!.parent.parent as View).performClick()
        (content.withText("blue")!!.parent as View).performClick()
        // The list starts with 1, which is recorded before either tile is chosen. After Size is
        // set to L, a tile asks for {red, L} and gets 2. After Color is set to blue, it asks for
        // {blue, L}, and only blue-L shares both attributes, so it gets 3.
        assertEquals(listOf("1", "2", "3"), chosen)

        // close collapses the drawer, which then leaves the screen
        (content.withText("close")!!.parent.parent as View).performClick()
        // Frames are drawn until the collapse ends and the listener has seen the dismissal.
        drawFrames(content) { chosen.last() == "dismissed" }
        assertEquals("dismissed", chosen.last())
        // Once the drawer is gone, no shown view carries the Size label.
        assertEquals(null, content.withText("Size"))
    }
}
