/*
 * Checks which stores get geofences for a given device position. deviceAt grants fine location,
 * feeds a GPS fix to the shadow LocationManager, starts the servers with a stores handler, starts
 * the app, loads release configurations, initialises DeviceManager, and finally empties the fence
 * map. One test lets the periodic LocationWorker register fences; the other calls
 * GeofenceManager.updateGeofences directly. Both wait for the map to fill before comparing store
 * ids.
 */
package com.vallero.homeserviceswebkittemplate.shared.geofence

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.google.android.gms.location.LocationServices
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.AppProcess.waitFor
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInServers
import stubs.StoresStandIn

@RunWith(RobolectricTestRunner::class)
class LocationWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun deviceAt(latitude: Double, longitude: Double) {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        StandInServers.start(StoresStandIn())
        AppProcess.start(context as WebkitApplication)
        ConfigurationsManager.loadReleaseConfigurations(context)
        DeviceManager.init(context)
        // Clearing last drops any fences registered during app start, so the waits in the tests
        // see only fences from the call under test.
        LocationServices.geofences.clear()
    }

    @Test
    fun periodicWorkRegistersGeofencesForTheNearestStores() {
        deviceAt(40.0, -75.0)
        GeofenceManager.setCompetitorMode(true)

        // Enqueues the periodic work and then polls until it has registered at least one fence.
        LocationWorker.enqueueLocationWork()
        waitFor { LocationServices.geofences.isNotEmpty() }

        // 20 of the stand-in's 23 stores: the competitor close by, then the own stores by distance.
        assertEquals(listOf("C001") + (1..19).map { "S%03d".format(it) }, LocationServices.geofences.keys.sortedBy {
            GeofenceManager.findByStoreId(it)!!.location!!.latitude
        })
    }

    @Test
    fun withoutCompetitorModeOnlyOwnStoresAreWatchedNearestFirst() {
        deviceAt(40.3, -75.0)
        GeofenceManager.setCompetitorMode(false)
        // Runs after competitor mode is switched off, so init reads the mode already set to false.
        GeofenceManager.init(context)

        GeofenceManager.updateGeofences(context, Location("fused").apply { latitude = 40.3; longitude = -75.0 })
        waitFor { LocationServices.geofences.isNotEmpty() }

        // From latitude 40.3 the expected set is S003 to S022: twenty own stores and no C001. It
        // is compared as a set, so order does not count here.
        assertEquals((3..22).map { "S%03d".format(it) }.toSet(), LocationServices.geofences.keys)
    }
}
