/*
 * Runs a daily periodic WorkManager job that finds the device location and rebuilds geofences
 * around it. When fine location is granted, doWork asks the fused location client for the last
 * known location. A found location goes straight to GeofenceManager. A null one starts location
 * updates whose callback stops them on the first result and handles that location. doWork returns
 * success at once in every case, so the location arrives after the worker has already finished.
 */
package com.vallero.homeserviceswebkittemplate.shared.geofence

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import java.util.concurrent.TimeUnit

class LocationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        /**
         * On each return to the foreground the location work runs again (REPLACE), when
         * geofencing is on.
         */
        fun startLocationUpdates() {
            // When the feature is off nothing is enqueued, and work already scheduled is left as
            // it is.
            if (FeaturesManager.isGeofenceEnabled) {
                enqueueLocationWork()
            }
        }

        fun enqueueLocationWork() {
            // REPLACE cancels pending or running work of this unique name and starts a fresh
            // 24-hour period, so every call restarts the schedule.
            WorkManager.getInstance()
                .enqueueUniquePeriodicWork(
                    "geofenceLocationFetch",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    buildWorkRequest()
                )
        }

        private fun buildWorkRequest(): PeriodicWorkRequest {
            return PeriodicWorkRequest
                .Builder(
                    LocationWorker::class.java,
                    24L,
                    TimeUnit.HOURS
                )
                .build()
        }

    }

    /**
     * The same client must remove the callback it registered, which is why both share this field.
     */
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    private val locationCallback = object: LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            Log.d("MagneticGeofencing", "Location Result from Callback: ${result.lastLocation}")
            // Updates are removed before handling, so only the first result triggers a geofence
            // update.
            stopLocationUpdates()
            result.lastLocation?.let { handleLocationResult(it) }
        }
    }

    @SuppressLint("MissingPermission")
    override fun doWork(): Result {
        // Check if location permission is granted
        return if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Permissions are granted, proceed with fetching location
            fusedLocationClient.lastLocation
                .addOnSuccessListener { onCurrentLocation(it) }

            Result.success()
        } else {
            // Without permission the run still reports success, so the periodic schedule carries
            // on and checks again next period.
            Result.success()
        }
    }

    private fun onCurrentLocation(location: Location?) {
        Log.d("MagneticGeofencing", "Location Detected: $location")
        location?.let { handleLocationResult(location) }
        if (location == null) {
            // No known location: request updates, which are stopped after the first result
            val locationRequest = LocationRequest().apply {
                setFastestInterval(100L)
                setInterval(1000L)
                setMaxWaitTime(10000L)
                setPriority(102)
            }
            fusedLocationClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }

    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    private fun handleLocationResult(location: Location) {
        // Initialize GeofenceManager and update geofences
        GeofenceManager.init(applicationContext)
        GeofenceManager.updateGeofences(applicationContext, location)
    }
}
