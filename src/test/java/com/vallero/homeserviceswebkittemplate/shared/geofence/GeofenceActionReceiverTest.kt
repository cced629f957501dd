/*
 * Checks, under Robolectric, that geofence enter and exit transitions reach GeofenceActionReceiver
 * as broadcasts but leave no job with id 88 pending. The test starts the servers, starts the app
 * process and grants fine location. It then has GeofenceManager register fences around one fixed
 * point and idles the main looper until the LocationServices fence map fills, because registration
 * completes asynchronously. Only after that are the two S001 transitions sent.
 */
package com.vallero.homeserviceswebkittemplate.shared.geofence

import android.Manifest
import android.app.job.JobScheduler
import android.location.Location
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationServices
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ServicesStandIn
import stubs.StandInServers
import stubs.StoresStandIn

@RunWith(RobolectricTestRunner::class)
class GeofenceActionReceiverTest {
    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    @Test
    fun enterAndExitAreOnlyLoggedNoMessageJobIsScheduled() {
        StandInServers.start(StoresStandIn(), ServicesStandIn())
        AppProcess.start(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location("fused").apply { latitude = 40.0; longitude = -75.0 }
        LocationServices.geofences.clear()
        GeofenceManager.updateGeofences(app, here)
        // Polls for up to 10 seconds, idling the main looper and sleeping 10 ms on each pass so
        // queued registration callbacks can run. The loop stops early once any fence exists. If it
        // times out, the test still goes on and the assertions decide the result.
        val until = System.currentTimeMillis() + 10_000
        while (LocationServices.geofences.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        LocationServices.sendTransition(app, "S001", Geofence.GEOFENCE_TRANSITION_ENTER, here)
        LocationServices.sendTransition(app, "S001", Geofence.GEOFENCE_TRANSITION_EXIT, here)
        shadowOf(Looper.getMainLooper()).idle()

        // Filtering on the component class name counts only broadcasts aimed at the receiver, one
        // per transition, so other app broadcasts do not change the count.
        assertEquals(2, shadowOf(app).broadcastIntents.count { it.component?.className == GeofenceActionReceiver::class.java.name })
        // Id 88 is the job a dwell leaves pending in GeofenceMessageServiceTest; neither enter nor
        // exit may create it.
        assertTrue((app.getSystemService(JobScheduler::class.java)).allPendingJobs.none { it.id == 88 })
    }
}
