package app.settings

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.velrevio.mxt_ecomm_shared_android.models.response.Response
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ServicesStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class DeviceManagerTest {
    init {
        StandInServers.start(ServicesStandIn())
        ConfigurationsManager.loadReleaseConfigurations(ApplicationProvider.getApplicationContext())
        DeviceManager.init(ApplicationProvider.getApplicationContext())
    }

    private fun request(): Response? {
        var result: Response? = null
        var done = false
        DeviceManager.enqueueRequest { result = it; done = true }
        val until = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun enrollsFirstThenReportsTheState() {
        assertNull(DeviceManager.deviceToken)
        request()
        val enrollment = StandInServers.requests.last()
        assertEquals("/DeviceEnrollment.svc/enrollDevice", enrollment.path)
        val guid = DeviceManager.deviceToken!!
        val services = StandInServers.get<ServicesStandIn>()
        assertEquals("Android", services.devices.getValue(guid).path("OS").asText())

        DeviceManager.registerPushToken("push-1")
        val report = request()
        assertEquals("/DeviceEnrollment.svc/reportDeviceState", StandInServers.requests.last().path)
        assertEquals(Response.Status.Success, report?.status)
        assertEquals("push-1", services.devices.getValue(guid).path("PushToken").asText())
    }
}
