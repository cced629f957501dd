/*
 * Tests the visualizer with multi-product mode switched off for each test, through ArVisualizer.
 * The helpers draw GL frames, turn the main looper, search the decor view and build multi-pointer
 * MotionEvents for the surface. placeProduct opens the screen for the sofa with its legs variant,
 * closes the overlay and confirms placement, and the tests then check position and orientation,
 * variant swaps, a load failure, screenshot sharing and add to cart. After each test, close ends
 * any open visualizer and puts the flag back.
 */
package com.vallero.homeserviceswebkittemplate.visualizer

import android.content.DialogInterface
import android.net.Uri
import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.velrevio.mxt_ecomm_shared_android.views.LoadingOverlayView
import glm_.vec3.Vec3
import java.io.File
import java.time.Duration
import kotlin.math.abs
import kotlin.math.acos
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.CartStandIn
import stubs.StandInServers

/** The single-product visualizer: the initial overlay, placement, touch, variants, snap and share, add to cart, close. */
@RunWith(RobolectricTestRunner::class)
class VisualizerActivityTest {
    /**
     * Robolectric's shadow of the main looper, which every helper here advances.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    // the flag is read once per process (a lazy); the build's value comes back after each test
    private val multiproduct = FeaturesManager::class.java.getDeclaredField("isMultiproductEnabled\$delegate")
        .apply { isAccessible = true }.get(null).let { lazy ->
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.let { field -> { value: Boolean -> field.set(lazy, value) } }
        }
    private val appMode = FeaturesManager.isMultiproductEnabled

    /**
     * The sofa and legs each have a single Color attribute. The legs' Black is the text of the
     * tile used in the variant test.
     */
    private val sofa = VisualizerProduct("P100", "Sofa", 1, "C100", "SKU100").apply {
        attributes.add(VisualizerProduct.Attribute.create("Color", "Grey", mapOf<String, String>()))
    }
    private val legs = VisualizerProduct("P200", "Sofa legs", 1, "C200", "SKU200").apply {
        attributes.add(VisualizerProduct.Attribute.create("Color", "Black", mapOf<String, String>()))
    }

    private lateinit var ar: ArVisualizer
    private val activity get() = ar.activity
    private val fragment get() = ar.fragment
    /**
     * The centre of the 1080 by 1920 surface size that ArVisualizer sets.
     */
    private val x = 540f
    private val y = 960f

    @Before
    fun singleProduct() = multiproduct(false)

    @After
    fun close() {
        // The test may have failed before ar was set, so close is called only if it exists.
        if (::ar.isInitialized) ar.close()
        multiproduct(appMode)
    }

    /**
     * Each frame draws once on the surface and then advances the looper 16 ms, so 35 frames are
     * about 560 ms.
     */
    private fun frames(count: Int) = repeat(count) {
        ar.view.onDrawFrame(ar.gl)
        looper.idleFor(Duration.ofMillis(16))
    }

    /**
     * Searches the whole decor view depth first and returns the first view that matches.
     */
    private fun find(match: (View) -> Boolean): View? {
        fun View.search(): View? = if (match(this)) this else
            (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).search() } }
        return activity.window.decorView.search()
    }

    private fun byId(id: Int) = find { it.id == id }

    /**
     * Kept from the last ACTION_DOWN, so every event in a gesture shares that gesture's down time.
     */
    private var downTime = 0L
    private fun touch(action: Int, vararg xy: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        // xy holds x,y pairs, one per pointer. Pointer ids are the pair indexes.
        val pointers = xy.size / 2
        val properties = Array(pointers) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(pointers) { i -> MotionEvent.PointerCoords().apply { x = xy[2 * i]; y = xy[2 * i + 1] } }
        // 1 shl 8 puts pointer index 1 in the action's pointer-index bits, so POINTER_DOWN and
        // POINTER_UP refer to the second finger.
        val masked = if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) action or (1 shl 8) else action
        ar.view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, masked, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        looper.idle()
    }

    /**
     * Fails with a null error if nothing is placed.
     */
    private fun placed(): Vec3 = fragment.getPlacedProductPosition()!!

    /** The launch's screen for the sofa and its variants: the user closes the first overlay and taps once it is ready. */
    private fun placeProduct() {
        // The sofa comes first, so it is the product shown, and the legs are its variant.
        ar = ArVisualizer(listOf(sofa, legs))
        byId(R.id.overlayClose)!!.performClick()
        val helpText = byId(R.id.helpText) as TextView
        // Waits until the help text asks for a tap and the overlay is gone, which is the point at
        // which placement can start.
        ar.await { (helpText.text == activity.getString(R.string.visualizerHelpTextTapToPlace) && byId(R.id.overlayClose) == null).takeIf { it } }
        assertNull(fragment.getPlacedProduct())
        ar.confirmPlacement()
        // Two frames after the tap let the placement reach the fragment.
        frames(2)
    }

    @Test
    fun aTapPlacesTheProductOnTheFloorTouchesMoveTurnAndLiftItAndCloseAsksFirst() {
        placeProduct()
        // on the stand-in's floor, 1.2 m below the camera, where the camera looks
        assertEquals("P100", fragment.getPlacedProduct()!!.mxtProductID)
        assertEquals(-1.2f, placed().y, 1e-4f)
        // The camera looks along negative z, so the sofa sits more than 1 m in front of it.
        assertTrue(placed().z < -1f)
        listOf(R.id.addToCart, R.id.snapAndShare, R.id.moreOptions).forEach { assertEquals(View.VISIBLE, byId(it)!!.visibility) }

        // one finger drags it along the floor, lifted while it moves
        val start = placed()
        touch(MotionEvent.ACTION_DOWN, x, y)
        for (step in 1..5) {
            // Five moves of 30 px each take the finger 150 px right and down, with frames drawn
            // between them.
            touch(MotionEvent.ACTION_MOVE, x + 30f * step, y + 30f * step)
            frames(2)
        }
        frames(35)
        // While the finger is down the sofa is lifted 0.25 m, from -1.2 to -0.95. The 35 frames
        // let the lift finish.
        assertEquals(-0.95f, placed().y, 1e-4f)
        touch(MotionEvent.ACTION_UP, x + 150f, y + 150f)
        frames(35)
        assertEquals(-1.2f, placed().y, 1e-4f)
        // Dragging toward lower right on screen moves the sofa toward positive x and positive z.
        assertTrue(placed().x > start.x && placed().z > start.z)

        // two fingers turn it: half the screen's width is 6 degrees
        val turned = fragment.getPlacedProductOrientation()!!
        touch(MotionEvent.ACTION_DOWN, x + 150f, y + 150f)
        touch(MotionEvent.ACTION_POINTER_DOWN, x + 150f, y + 150f, x, y + 300f)
        // The first finger moves 540 px, half of the 1080 px width, while the second stays still.
        touch(MotionEvent.ACTION_MOVE, x + 150f + 540f, y + 150f, x, y + 300f)
        touch(MotionEvent.ACTION_POINTER_UP, x + 150f + 540f, y + 150f, x, y + 300f)
        touch(MotionEvent.ACTION_UP, x + 150f + 540f, y + 150f)
        val now = fragment.getPlacedProductOrientation()!!
        val dot = turned.w * now.w + turned.x * now.x + turned.y * now.y + turned.z * now.z
        // The angle between the two orientation quaternions is 2·acos(|dot|). Taking |dot| treats
        // q and -q as the same turn.
        assertEquals(6.0, Math.toDegrees(2 * acos(abs(dot).toDouble())), 0.01)
        frames(35)

        // a long press lifts it until the finger leaves
        touch(MotionEvent.ACTION_DOWN, x + 150f, y + 150f)
        // Holding for 600 ms with no movement counts as a long press, which lifts the sofa.
        looper.idleFor(Duration.ofMillis(600))
        frames(35)
        assertEquals(-0.95f, placed().y, 1e-4f)
        touch(MotionEvent.ACTION_UP, x + 150f, y + 150f)
        frames(35)
        assertEquals(-1.2f, placed().y, 1e-4f)

        // close asks first, then AR stops and the screen finishes
        byId(R.id.closeButton)!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Close Visualizer", shadowOf(dialog).title)
        // Confirming the dialog stops AR, and the two frames that follow let the finish happen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        frames(2)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVariantTileLoadsThatVariantInThePlacedProductsPlace() {
        placeProduct()
        val where = placed()
        byId(R.id.moreOptions)!!.performClick()
        looper.idle()
        (find { it is TextView && it.text == "Black" }!!.parent as View).performClick()
        ar.await { fragment.getPlacedProduct()?.takeIf { it.mxtProductID == "P200" } }
        assertEquals(listOf("P200"), fragment.getPlacedProducts().map { it.mxtProductID })
        // The variant replaces the sofa rather than being added, and it takes exactly the sofa's
        // position.
        assertEquals(where, placed())
    }

    @Test
    fun aProductThatCannotLoadEndsTheScreenAfterSayingSo() {
        // P999 is not in the catalog, so loading fails.
        ar = ArVisualizer(listOf(VisualizerProduct("P999", "Gone", 1, "C999", "SKU999")))
        val dialog = ar.await { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals("Cannot Load Product", shadowOf(dialog).title)
        // The dialog's neutral button ends the screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        looper.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun snapAndShareShowsTheShotSharesItAsAPngAndCancelDeletesIt() {
        placeProduct()
        byId(R.id.snapAndShare)!!.performClick()
        // the frame is read on the GL thread
        val preview = ar.await { shadowOf(activity).nextStartedActivity }
        assertEquals(ScreenshotActivity::class.java.name, preview.component?.className)

        // The preview screen is built from the started intent, so it receives the screenshot
        // extras.
        val screenshot = Robolectric.buildActivity(ScreenshotActivity::class.java, preview).setup()
        screenshot.get().findViewById<View>(R.id.shareScreenshot).performClick()
        val chooser = shadowOf(screenshot.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, which carries a PNG stream URI.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared file sits under cacheDir/screenshots, named by the URI's last path segment.
        val png = File(activity.cacheDir, "screenshots/${uri.lastPathSegment}")
        // The image is as wide as the GL surface view.
        assertEquals(ar.view.width, BitmapFactory.decodeFile(png.path).width)

        // back from the share sheet
        screenshot.get().findViewById<View>(R.id.cancelShare).performClick()
        assertTrue(screenshot.get().isFinishing)
        // Cancelling the share deletes the screenshot file.
        assertFalse(png.exists())
        screenshot.pause().stop().destroy()
    }

    @Test
    fun addToCartPutsThePlacedProductInTheShopsCartThenHidesTheOverlayAndAsksForAReload() {
        // The cart server has to be running before the screen opens.
        StandInServers.start(CartStandIn())
        placeProduct()
        val localStorage = mutableMapOf<String, String>()
        // The page's localStorage is the map passed in, so the cart id the screen writes back can
        // be read here.
        ar.openPage(localStorage)

        byId(R.id.addToCart)!!.performClick()
        val carts = StandInServers.get<CartStandIn>().carts
        // Waits until a cart was filled and the loading overlay was removed.
        ar.await { (carts.isNotEmpty() && find { it is LoadingOverlayView } == null).takeIf { it } }
        // The cart id is the "active" field of the JSON stored under this key.
        val guid = JSONObject(localStorage["spartacus⚿bobsspa⚿cart"]!!).getString("active")
        assertEquals(mapOf("SKU100" to 1), carts[guid])
        // The screen sets result code 52 after adding to the cart.
        assertEquals(52, shadowOf(activity).resultCode)
        // Waits for the background add-to-cart thread to end, so it does not keep running into the
        // next test.
        ar.await { Thread.getAllStackTraces().keys.none { it.name == "AddToCartBackgroundThread" }.takeIf { it } }
    }
}
