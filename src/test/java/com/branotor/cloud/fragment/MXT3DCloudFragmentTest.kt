/*
 * Drives MXT3DCloudFragment through Robolectric against the hosts StandInServers answers,
 * recording each request. The tests cover Initialize fetching discover and manifest and preparing
 * the disk cache, and a product loaded by SKU with its child binaries, meshes and texture, then
 * again from memory and from disk. They also cover catalog browsing, failures for an unknown SKU
 * and a timeout, and analytics posting. setUp starts the app process and ArCloudStandIn, empties
 * the in-memory maps and adds three sensors. Tests that load products call initialize before
 * attachedFragment, and asynchronous answers are collected through await.
 */
package com.branotor.cloud.fragment

import android.Manifest
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.branotor.cloud.analytics.MXTAnalytics
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.assets.MXTAssetDeepCache
import com.branotor.cloud.assets.MXTBinaryManager
import com.branotor.cloud.assets.MXTMeshManager
import com.branotor.cloud.assets.MXTProductManager
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.dto.ProductList
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.extensions.MXT_TRACKINGMODE
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.product.MXTProduct
import com.branotor.cloud.rendering.MXTTexture
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSensor
import stubs.ArCloudStandIn
import stubs.StandInServers

class CloudFragment : MXT3DCloudFragment()

@RunWith(RobolectricTestRunner::class)
class MXT3DCloudFragmentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Read by tests to change the CDN delay and to read the analytics events the server received.
     */
    private lateinit var cloud: ArCloudStandIn

    @Before
    fun setUp() {
        AppProcess.start(context as WebkitApplication)
        StandInServers.start(ArCloudStandIn())
        cloud = StandInServers.get()
        // No CDN delay unless a test sets cdnDelayMillis itself, as the timeout test does.
        cloud.cdnDelayMillis = 0
        // a new process holds no loaded products
        clearMemoryCaches()
        // These are the three sensors that SupportUtilTest shows GetSupportSensors requires.
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java))
        for (type in listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE)) {
            sensors.addSensor(ShadowSensor.newInstance(type))
        }
    }

    /**
     * Empties the product, binary, mesh and texture maps, so the next load must come from the disk
     * cache or the CDN.
     */
    private fun clearMemoryCaches() {
        MXTProductManager.ClearMXTProductMaps()
        MXTBinaryManager.ClearMXTProductBinaryMaps()
        MXTMeshManager.ClearMXTMeshObjectMaps()
        MXTTexture.ClearMXTextureMaps()
    }

    /**
     * Polls every 20 ms for up to 30 seconds, advancing the main looper 20 ms before each read so
     * posted callbacks run. The first non-null value is returned; running out of time fails the
     * test.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no result in time")
    }

    /**
     * Records "success" or "failure" for each callback so tests can assert on the first outcome.
     */
    private fun <S> handler(calls: MutableList<String>) = object : MXTCompletionHandler<S, Exception, Int> {
        override fun OnSuccess(success: S) { calls += "success" }
        override fun OnFailure(failure: Exception) { calls += "failure" }
    }

    private fun initialize(): List<String> {
        val calls = mutableListOf<String>()
        // Requests must carry this key as the X-API-Key header and as the analytics key query
        // parameter.
        MXT3DCloudFragment.Initialize(context, MXTAPIKey().apply { APIKey = "retail-app-key" }, handler<Int>(calls))
        await { calls.firstOrNull() }
        // Runs whatever the success callback left queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle()
        return calls
    }

    /**
     * Creates a started FragmentActivity, commits the fragment synchronously, and grants camera
     * permission before starting AR in ARCore tracking mode.
     */
    private fun attachedFragment(): MXT3DCloudFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CloudFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "ar").commitNow()
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA)
        fragment.StartAR(MXT_TRACKINGMODE.ARCORE)
        return fragment
    }

    private fun load(fragment: MXT3DCloudFragment, sku: String): String {
        val calls = mutableListOf<String>()
        fragment.LoadProduct(sku, handler<MXTProduct>(calls))
        // Only the first outcome is returned; later callbacks are not looked at.
        return await { calls.firstOrNull() }
    }

    /**
     * Paths of the recorded requests to the CDN host only, in request order.
     */
    private fun cdnPaths() = StandInServers.requests.filter { it.host == "cdn.api-host.example" }.map { it.path }

    @Test
    fun initializeFetchesDiscoverAndManifestAndSucceedsOnceWithTheDiskCacheSetUp() {
        // Drops earlier requests so only those made by Initialize are counted.
        StandInServers.requests.clear()
        assertEquals(listOf("success"), initialize())

        val api = StandInServers.requests.filter { it.host == "api-host.example" }
        // Exactly discover, then manifest, and nothing else on the API host.
        assertEquals(listOf("/ar-api/discover", "/ar-api/manifest"), api.map { it.path })
        assertEquals("retail-app-key", api.first().header("X-API-Key"))
        assertEquals("active", api.first().header("catalog-status"))
        // A probe written through MXTAssetDeepCache shows that the disk cache lives under
        // cacheDir/ARSDK.
        MXTAssetDeepCache.write(byteArrayOf(1), "probe")
        assertTrue(File(context.cacheDir, "ARSDK/probe").isFile)
    }

    @Test
    fun loadsProductBySkuWithItsChildMeshesAndTextureThenFromTheCache() {
        initialize()
        val fragment = attachedFragment()
        StandInServers.requests.clear()

        assertEquals("success", load(fragment, "SKU100"))
        // The first load fetches both product binaries, both meshes and the texture, in any order.
        assertEquals(setOf("/bin/active/F1/P100.mxtd", "/bin/active/F1/P200.mxtd", "/meshes/p100.vc", "/meshes/p200.vc",
            "/textures/wood.png"), cdnPaths().toSet())
        assertTrue(MXTProductManager.isProductCached("P100"))
        assertEquals("P200", MXTBinaryManager.GetMXTProductBinary("P200")!!.dataProduct.productId)
        assertTrue(MXTTexture.GetMXTTexture("textures-wood.png") != null)

        // loaded again: from memory, no download
        StandInServers.requests.clear()
        assertEquals("success", load(fragment, "SKU100"))
        assertEquals(emptyList<String>(), cdnPaths())

        // after the memory caches are cleared: read back from the disk cache
        clearMemoryCaches()
        assertEquals("success", load(fragment, "SKU100"))
        assertEquals(emptyList<String>(), cdnPaths())
    }

    @Test
    fun catalogListsCategoriesTheirProductsAndVariants() {
        initialize()
        val fragment = attachedFragment()
        // Turns a callback-taking catalog call into its value by waiting until OnSuccess sets it.
        fun <S> result(call: (MXTCompletionHandler<S, Exception, Int>) -> Unit): S {
            var value: S? = null
            call(object : MXTCompletionHandler<S, Exception, Int> {
                override fun OnSuccess(success: S) { value = success }
            })
            return await { value }
        }

        // The Living category must have exactly one child category, Sofas.
        val sofas = result(fragment::GetAllARProductCategories).single { it.name == "Living" }.children!!.single()
        assertEquals("Sofas", sofas.name)
        val products = result<ProductList> { fragment.GetAllARProductsForCategory(sofas, it) }.products!!
        assertEquals(listOf("SKU100"), products.map { it.sku })
        val color = result<Array<VariantCategory>> { fragment.GetAllARProductVariants("SKU100", it) }.first()
        // In the first variant category, the Grey attribute lists P100 as its only product.
        assertEquals(listOf("P100"), color.attributes!!.single { it.name == "Grey" }.productIds.toList())
    }

    @Test
    fun unknownSkuAndDownloadTimeoutEndInFailure() {
        initialize()
        val fragment = attachedFragment()
        // An SKU unknown to the catalog ends in OnFailure.
        assertEquals("failure", load(fragment, "NO-SUCH-SKU"))

        // CDN answers are delayed 1500 ms while GLOBALTIMEOUT is lowered to 500, so the load
        // fails. The finally block restores the shared static for later tests.
        cloud.cdnDelayMillis = 1500
        val timeout = MXT3DCloudFragment.GLOBALTIMEOUT
        MXT3DCloudFragment.GLOBALTIMEOUT = 500
        try {
            assertEquals("failure", load(fragment, "SKU100"))
        } finally {
            MXT3DCloudFragment.GLOBALTIMEOUT = timeout
        }
    }

    @Test
    fun analyticsEventsReachTheServer() {
        // WorkManager posts only on a validated connection, as a phone on Wi-Fi has it
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // Reports an active, available, connected Wi-Fi network and marks its capabilities
        // validated.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity.getNetworkCapabilities(connectivity.activeNetwork)).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        initialize()
        // Posts a load event named P100 in the Launch group; await later looks for that name among
        // the server's events.
        MXT3DCloudFragment.PostAnalyticsEvent("AR", "Launch", MXTAnalyticsEventActionEnum.VCEventActionLoad, "P100", "")
        MXTAnalytics.createAnalytics()

        val event = await { cloud.events.firstOrNull { it.get("event_name").asString == "P100" } }
        assertEquals("Launch", event.get("event_group").asString)
        assertEquals("retail-app", event.get("app_id").asString)
        // The analytics request must carry the key Initialize was given as its key query
        // parameter.
        assertTrue(StandInServers.requests.any { it.host == "analytics.api-host.example" && it.query["key"] == "retail-app-key" })
    }
}
