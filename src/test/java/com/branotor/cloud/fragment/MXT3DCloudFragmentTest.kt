package com.branotor.cloud.fragment

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.branotor.cloud.assets.MXTAssetDeepCache
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import stubs.ArCloudStandIn
import stubs.StandInServers

class CloudFragment : MXT3DCloudFragment()

@RunWith(RobolectricTestRunner::class)
class MXT3DCloudFragmentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var cloud: ArCloudStandIn

    @Before
    fun setUp() {
        AppProcess.start(context as WebkitApplication)
        StandInServers.start(ArCloudStandIn())
        cloud = StandInServers.get()
        cloud.cdnDelayMillis = 0
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java))
        for (type in listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE)) {
            sensors.addSensor(ShadowSensor.newInstance(type))
        }
    }

    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no result in time")
    }

    private fun <S> handler(calls: MutableList<String>) = object : MXTCompletionHandler<S, Exception, Int> {
        override fun OnSuccess(success: S) { calls += "success" }
        override fun OnFailure(failure: Exception) { calls += "failure" }
    }

    private fun initialize(): List<String> {
        val calls = mutableListOf<String>()
        MXT3DCloudFragment.Initialize(context, MXTAPIKey().apply { APIKey = "retail-app-key" }, handler<Int>(calls))
        await { calls.firstOrNull() }
        shadowOf(Looper.getMainLooper()).idle()
        return calls
    }

    @Test
    fun initializeFetchesDiscoverAndManifestAndSucceedsOnceWithTheDiskCacheSetUp() {
        StandInServers.requests.clear()
        assertEquals(listOf("success"), initialize())

        val api = StandInServers.requests.filter { it.host == "api-host.example" }
        assertEquals(listOf("/ar-api/discover", "/ar-api/manifest"), api.map { it.path })
        assertEquals("retail-app-key", api.first().header("X-API-Key"))
        assertEquals("active", api.first().header("catalog-status"))
        MXTAssetDeepCache.write(byteArrayOf(1), "probe")
        assertTrue(File(context.cacheDir, "ARSDK/probe").isFile)
    }
}
