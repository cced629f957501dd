package com.vallero.homeserviceswebkittemplate.visualizer

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bobsfurniture.retail.R
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.visualizer.VisualizerFragment
import glm_.vec3.Vec3
import java.lang.reflect.Proxy
import java.time.Duration
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.acos
import com.velrevio.mxt_ecomm_shared_android.views.LoadingOverlayView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor
import stubs.ArCloudStandIn
import stubs.CartStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class VisualizerActivityTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()
    private val looper = shadowOf(Looper.getMainLooper())
    // the device's GPU: the frames are drawn by the test, GL calls draw nothing here
    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    // the flag is read once per process (a lazy); the build's value comes back after each test
    private val multiproduct = FeaturesManager::class.java.getDeclaredField("isMultiproductEnabled\$delegate")
        .apply { isAccessible = true }.get(null).let { lazy ->
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.let { field -> { value: Boolean -> field.set(lazy, value) } }
        }
    private val appMode = FeaturesManager.isMultiproductEnabled

    private val sofa = VisualizerProduct("P100", "Sofa", 1, "C100", "SKU100").apply {
        attributes.add(VisualizerProduct.Attribute.create("Color", "Grey", mapOf<String, String>()))
    }
    private val legs = VisualizerProduct("P200", "Sofa legs", 1, "C200", "SKU200").apply {
        attributes.add(VisualizerProduct.Attribute.create("Color", "Black", mapOf<String, String>()))
    }

    private lateinit var controller: ActivityController<VisualizerActivity>
    private lateinit var activity: VisualizerActivity
    private lateinit var view: MXT_GLSurfaceView
    private lateinit var fragment: VisualizerFragment

    @After
    fun close() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        multiproduct(appMode)
    }

    @Before
    fun setUp() {
        // these are the jobs of the single-product build; this app's build is multi-product
        multiproduct(false)
        AppProcess.start(app)
        StandInServers.start(ArCloudStandIn())
        StandInServers.get<ArCloudStandIn>().cdnDelayMillis = 0
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        for (type in listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE)) {
            sensors.addSensor(ShadowSensor.newInstance(type))
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var initialized = false
        MXT3DCloudFragment.Initialize(app, ARManager.mxtAPIKey, object : MXTCompletionHandler<Int, Exception, Int> {
            override fun OnSuccess(result: Int) { initialized = true }
        })
        await { initialized }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            frames(1)
            Thread.sleep(15)
        }
        assertTrue("in time", done())
    }

    private fun frames(count: Int) = repeat(count) {
        if (::view.isInitialized) view.onDrawFrame(gl)
        looper.idleFor(Duration.ofMillis(16))
    }

    private fun find(match: (View) -> Boolean): View? {
        fun View.search(): View? = if (match(this)) this else
            (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).search() } }
        return activity.window.decorView.search()
    }

    private fun byId(id: Int) = find { it.id == id }

    private var downTime = 0L
    private fun touch(action: Int, vararg xy: Float) {
        val now = SystemClock.uptimeMillis()
        if (action == MotionEvent.ACTION_DOWN) downTime = now
        val pointers = xy.size / 2
        val properties = Array(pointers) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val coords = Array(pointers) { i -> MotionEvent.PointerCoords().apply { x = xy[2 * i]; y = xy[2 * i + 1] } }
        val masked = if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) action or (1 shl 8) else action
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, now, masked, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        looper.idle()
    }

    private fun placed(): Vec3 = fragment.getPlacedProductPosition()!!

    /** Opens the visualizer as the launch does, closes the first overlay, lets the stand-in AR device find the floor, taps. */
    private fun placeProduct() {
        val intent = Intent(app, VisualizerActivity::class.java)
            .putExtra("vcProductInfo", VisualizerProductInformation(sofa, listOf(sofa, legs)))
        controller = Robolectric.buildActivity(VisualizerActivity::class.java, intent).setup()
        activity = controller.get()
        looper.idle()
        view = find { it is MXT_GLSurfaceView } as MXT_GLSurfaceView
        fragment = activity.supportFragmentManager.fragments.single() as VisualizerFragment
        view.onSurfaceCreated(gl, object : EGLConfig() {})
        view.onSurfaceChanged(gl, view.width, view.height)

        byId(R.id.overlayClose)!!.performClick()
        val helpText = byId(R.id.helpText) as TextView
        await { helpText.text == activity.getString(R.string.visualizerHelpTextTapToPlace) && byId(R.id.overlayClose) == null }
        assertNull(fragment.getPlacedProduct())

        touch(MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f)
        touch(MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f)
        frames(2)
    }

    @Test
    fun aTapPlacesTheProductOnTheFloorTouchesMoveTurnAndLiftItAndCloseAsksFirst() {
        placeProduct()
        // on the stand-in's floor, 1.2 m below the camera, where the camera looks
        assertEquals("P100", fragment.getPlacedProduct()!!.mxtProductID)
        assertEquals(-1.2f, placed().y, 1e-4f)
        assertTrue(placed().z < -1f)
        listOf(R.id.addToCart, R.id.snapAndShare, R.id.moreOptions).forEach { assertEquals(View.VISIBLE, byId(it)!!.visibility) }

        // one finger drags it along the floor, lifted while it moves
        val start = placed()
        val x = view.width / 2f
        val y = view.height / 2f
        touch(MotionEvent.ACTION_DOWN, x, y)
        for (step in 1..5) {
            touch(MotionEvent.ACTION_MOVE, x + 10f * step, y + 10f * step)
            frames(2)
        }
        frames(35)
        assertEquals(-0.95f, placed().y, 1e-4f)
        touch(MotionEvent.ACTION_UP, x + 50f, y + 50f)
        frames(35)
        assertEquals(-1.2f, placed().y, 1e-4f)
        assertTrue(placed().x > start.x && placed().z > start.z)

        // two fingers turn it: half the screen's width is 6 degrees
        val turned = fragment.getPlacedProductOrientation()!!
        touch(MotionEvent.ACTION_DOWN, x + 50f, y + 50f)
        touch(MotionEvent.ACTION_POINTER_DOWN, x + 50f, y + 50f, x, y + 150f)
        touch(MotionEvent.ACTION_MOVE, x + 50f + view.width / 2f, y + 50f, x, y + 150f)
        touch(MotionEvent.ACTION_POINTER_UP, x + 50f + view.width / 2f, y + 50f, x, y + 150f)
        touch(MotionEvent.ACTION_UP, x + 50f + view.width / 2f, y + 50f)
        val now = fragment.getPlacedProductOrientation()!!
        val dot = turned.w * now.w + turned.x * now.x + turned.y * now.y + turned.z * now.z
        assertEquals(6.0, Math.toDegrees(2 * acos(abs(dot).toDouble())), 0.01)
        frames(35)

        // a long press lifts it until the finger leaves
        touch(MotionEvent.ACTION_DOWN, x + 50f, y + 50f)
        looper.idleFor(Duration.ofMillis(600))
        frames(35)
        assertEquals(-0.95f, placed().y, 1e-4f)
        touch(MotionEvent.ACTION_UP, x + 50f, y + 50f)
        frames(35)
        assertEquals(-1.2f, placed().y, 1e-4f)

        // close asks first, then AR stops and the screen finishes
        byId(R.id.closeButton)!!.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Close Visualizer", shadowOf(dialog).title)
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
        await { fragment.getPlacedProduct()?.mxtProductID == "P200" }
        assertEquals(listOf("P200"), fragment.getPlacedProducts().map { it.mxtProductID })
        assertEquals(where, placed())
    }

    @Test
    fun addToCartPutsThePlacedProductInTheShopsCartThenHidesTheOverlayAndAsksForAReload() {
        StandInServers.start(ArCloudStandIn(), CartStandIn())
        placeProduct()
        // the main screen hands ARManager its page's scripts; this page is a guest's without a cart yet
        val localStorage = mutableMapOf<String, String>()
        ARManager.startCloudInit(activity) { js, callback ->
            callback(Regex("localStorage\\.getItem\\('(.*)'\\);").find(js)?.let { get ->
                localStorage[get.groupValues[1]]?.let { JSONObject.quote(it) } ?: "null"
            } ?: Regex("localStorage\\.setItem\\((.*)\\);").find(js)?.let { set ->
                val args = JSONArray("[${set.groupValues[1]}]")
                localStorage[args.getString(0)] = args.getString(1)
                "null"
            } ?: "null")
        }

        byId(R.id.addToCart)!!.performClick()
        val carts = StandInServers.get<CartStandIn>().carts
        await { carts.isNotEmpty() && find { it is LoadingOverlayView } == null }
        val guid = JSONObject(localStorage["spartacus⚿bobsspa⚿cart"]!!).getString("active")
        assertEquals(mapOf("SKU100" to 1), carts[guid])
        assertEquals(52, shadowOf(activity).resultCode)
        await { Thread.getAllStackTraces().keys.none { it.name == "AddToCartBackgroundThread" } }
    }
}
