package com.vallero.homeserviceswebkittemplate.visualizer

import android.Manifest
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.extensions.MXT_ARCoreSessionManager
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.visualizer.VisualizerFragment
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSensor
import stubs.ArCloudStandIn
import stubs.StandInServers

/**
 * The visualizer as a phone runs it (multi-product mode is the app's setting): the cloud SDK initialized against the
 * stand-in catalog, the camera permission granted, the screen opened for the sofa P100 (or for the first of [products],
 * the others its variants); the test plays the GL thread (surface created and changed, then frames) while the main
 * looper runs.
 */
class ArVisualizer(products: List<VisualizerProduct> = listOf(VisualizerProduct("P100", "Sofa", 1, "C100", "SKU100"))) {
    val app: WebkitApplication = ApplicationProvider.getApplicationContext()
    val controller: ActivityController<VisualizerActivity>
    val activity: VisualizerActivity
    val fragment: VisualizerFragment
    private var surface: MXT_GLSurfaceView? = null
    val view: MXT_GLSurfaceView get() = surface!!
    val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    init {
        AppProcess.start(app)
        // a new process has no AR session (an earlier test may have left its visualizer open)
        MXT_ARCoreSessionManager.StopSession()
        StandInServers.start(ArCloudStandIn())
        StandInServers.get<ArCloudStandIn>().cdnDelayMillis = 0
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        for (type in listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE)) {
            sensors.addSensor(ShadowSensor.newInstance(type))
        }
        val done = mutableListOf<Boolean>()
        MXT3DCloudFragment.Initialize(app, MXTAPIKey().apply { APIKey = "retail-app-key" },
            object : MXTCompletionHandler<Int, Exception, Int> {
                override fun OnSuccess(success: Int) { done += true }
                override fun OnFailure(failure: Exception) { done += false }
            })
        check(await { done.firstOrNull() }) { "cloud init failed" }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, VisualizerActivity::class.java)
            .putExtra("vcProductInfo", VisualizerProductInformation(products.first(), products))
        controller = Robolectric.buildActivity(VisualizerActivity::class.java, intent).setup()
        activity = controller.get()
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<VisualizerFragment>().single()
        surface = fragment.arView as MXT_GLSurfaceView
        view.onSurfaceCreated(gl, object : EGLConfig() {})
        view.onSurfaceChanged(gl, 1080, 1920)
    }

    /**
     * The main screen hands ARManager its page's scripts; this page is a guest's, its localStorage [storage] (the cart
     * id is written back there).
     */
    fun openPage(storage: MutableMap<String, String> = mutableMapOf()) = ARManager.startCloudInit(activity) { js, callback ->
        callback(Regex("localStorage\\.getItem\\('(.*)'\\);").find(js)?.let { get ->
            storage[get.groupValues[1]]?.let { JSONObject.quote(it) } ?: "null"
        } ?: Regex("localStorage\\.setItem\\((.*)\\);").find(js)?.let { set ->
            val args = JSONArray("[${set.groupValues[1]}]")
            storage[args.getString(0)] = args.getString(1)
            "null"
        } ?: "null")
    }

    /** Frames and main-looper turns until [value] gives a result. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            surface?.onDrawFrame(gl)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no result in time")
    }

    /** The user's tap that confirms the queued product once the visualizer is ready for it (the sofa first). */
    fun confirmPlacement() {
        await { (MXT_GLSurfaceView.newnodequeue.isNotEmpty() && fragment.isPlacementReady && !fragment.isPlacementConfirmed).takeIf { it } }
        tap(540f, 960f)
    }

    /** The user leaves the screen: the fragment's onStop sends the analytics and its onDestroy clears the caches. */
    fun close() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tap(x: Float, y: Float) {
        // ProductTouchHandler reads a down and an up at the same point as a tap
        val down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0)
        val up = android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0)
        view.dispatchTouchEvent(down)
        view.dispatchTouchEvent(up)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
