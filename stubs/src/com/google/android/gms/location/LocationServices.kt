/*
 * Stand-in for the entry point of play-services-location; the served library's other classes (LocationRequest,
 * LocationResult, LocationCallback, Geofence, GeofencingRequest, GeofencingEvent) are used as they are. The clients
 * the real LocationServices hands out only talk to the Google Play services app, which does not exist here; the
 * clients made here do that app's part on this device:
 * - fused location comes from the platform LocationManager (gps, then network): a run supplies the location there
 *   (under Robolectric: `shadowOf(locationManager).simulateLocation(location)`);
 * - geofences added are kept in [geofences] with their PendingIntent, and [sendTransition] sends the geofence event
 *   to that PendingIntent with the extras GeofencingEvent.fromIntent reads, as Play services does when the device
 *   enters (1), leaves (2) or dwells in (4) a fence.
 * Only the client members the app calls are answered.
 */
package com.google.android.gms.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap

object LocationServices {
    /** The registered geofences by request id, each with the PendingIntent that gets its events. */
    val geofences: MutableMap<String, Pair<Geofence, PendingIntent>> = ConcurrentHashMap()

    private val listeners = ConcurrentHashMap<LocationCallback, LocationListener>()

    private inline fun <reified T> client(crossinline answer: (String, Array<Any?>) -> Task<*>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.name, args ?: emptyArray())
        } as T

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return client { name, args ->
            when (name) {
                "getLastLocation" -> Tasks.forResult(
                    listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                        .mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time })
                "requestLocationUpdates" -> {
                    val callback = args[1] as LocationCallback
                    val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                    listeners[callback] = listener
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (args[0] as LocationRequest).intervalMillis,
                        0f, listener, args[2] as Looper)
                    Tasks.forResult(null)
                }
                "removeLocationUpdates" -> {
                    listeners.remove(args[0])?.let { locationManager.removeUpdates(it) }
                    Tasks.forResult(null)
                }
                else -> throw UnsupportedOperationException(name)
            }
        }
    }

    @JvmStatic
    fun getGeofencingClient(context: Context): GeofencingClient = client { name, args ->
        when {
            name == "addGeofences" -> (args[0] as GeofencingRequest).geofences.forEach {
                geofences[it.requestId] = it to args[1] as PendingIntent
            }
            args[0] is PendingIntent -> geofences.values.removeAll { it.second == args[0] }
            else -> (args[0] as List<*>).forEach { geofences.remove(it) }
        }
        Tasks.forResult(null)
    }

    /** Sends the event of [transition] for the registered fence [requestId], seen at [location]. */
    fun sendTransition(context: Context, requestId: String, transition: Int, location: Location) {
        val (geofence, pendingIntent) = geofences.getValue(requestId)
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        val fill = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", location)
        parcel.recycle()
        pendingIntent.send(context, 0, fill)
    }
}
