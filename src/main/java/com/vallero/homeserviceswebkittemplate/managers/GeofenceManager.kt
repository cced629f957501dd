package com.vallero.homeserviceswebkittemplate.managers

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.os.AsyncTask
import android.util.Log
import app.requests.DeviceRequest
import app.settings.ConfigurationsManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.vallero.homeserviceswebkittemplate.shared.geofence.GeofenceActionReceiver
import com.velrevio.mxt_ecomm_shared_android.network.RestClient
import storelocator.StoreLocation
import storelocator.StoreLocationsResponse

/**
 * Keeps the store list from the services backend and watches the stores nearest to the device
 * with geofences, whose events go to GeofenceActionReceiver.
 */
object GeofenceManager {
    // Geofences registered at most, nearest first.
    private const val MAX_GEOFENCES = 20
    private const val RADIUS_METERS = 200f
    private const val LOITERING_DELAY_MS = 3 * 60 * 1000

    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    private var preferences: SharedPreferences? = null

    private var competitorMode = false

    private var stores: List<StoreLocation> = emptyList()

    /**
     * Reads the store list kept by the last update, so that a geofence event can find its store
     * in a process that has not fetched it.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences("templatePreferences", Context.MODE_PRIVATE)
        preferences?.getString("storeLocations", null)?.let {
            stores = mapper.readValue(it, object : TypeReference<List<StoreLocation>>() {})
        }
    }

    /**
     * With competitor mode on, competitors' stores are watched too.
     */
    fun setCompetitorMode(enabled: Boolean) {
        competitorMode = enabled
    }

    fun findByStoreId(storeId: String): StoreLocation? = stores.firstOrNull { it.storeId == storeId }

    fun isCompetitorStoreId(storeId: String): Boolean =
        findByStoreId(storeId)?.attributes?.contains("competitor") == true

    /**
     * The preference key of the date a message of this store's kind was last shown: one message
     * a day for the own stores and one for the competitors'.
     */
    fun resolveFenceType(storeId: String): String =
        if (isCompetitorStoreId(storeId)) "competitor_geofence_shown" else "geofence_shown"

    /**
     * Fetches the store list, keeps it, and replaces the geofences with those of the stores
     * nearest to the location.
     */
    fun updateGeofences(context: Context, location: Location) {
        UpdateGeofencesTask(context.applicationContext, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceRequest())
    }

    private fun nearestStores(location: Location): List<StoreLocation> = stores
        .filter { it.location != null && (competitorMode || !isCompetitorStoreId(it.storeId ?: "")) }
        .sortedBy { store ->
            FloatArray(1).also {
                Location.distanceBetween(location.latitude, location.longitude, store.location!!.latitude, store.location!!.longitude, it)
            }[0]
        }
        .take(MAX_GEOFENCES)

    class UpdateGeofencesTask(private val context: Context, private val location: Location) : AsyncTask<DeviceRequest, Int, StoreLocationsResponse?>() {
        override fun doInBackground(vararg params: DeviceRequest): StoreLocationsResponse? {
            return try {
                RestClient.RequestBuilder()
                        .setUrl("${ConfigurationsManager.instance.servicesBaseUrl}/StoreLocator.svc/getstores")
                        .asJson()
                        .setBody(params[0])
                        .open()
                        .readAs(StoreLocationsResponse::class.java)
            } catch (e: Exception) {
                Log.d("MagneticGeofence", "Unable to fetch store locations", e)
                null
            }
        }

        @SuppressLint("MissingPermission")
        override fun onPostExecute(result: StoreLocationsResponse?) {
            // A failed fetch keeps the stores from before.
            result?.locations?.let {
                stores = it
                preferences?.edit()?.putString("storeLocations", mapper.writeValueAsString(it))?.apply()
            }
            val fences = nearestStores(location).map {
                Geofence.Builder()
                        .setRequestId(it.storeId ?: "")
                        .setCircularRegion(it.location!!.latitude, it.location!!.longitude, RADIUS_METERS)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setLoiteringDelay(LOITERING_DELAY_MS)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_DWELL or Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
            }
            if (fences.isEmpty()) return
            // Mutable: Play services fills in the event of each transition.
            val intent = PendingIntent.getBroadcast(context, 0,
                    Intent(context, GeofenceActionReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            val client = LocationServices.getGeofencingClient(context)
            client.removeGeofences(intent)
            client.addGeofences(GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_DWELL)
                    .addGeofences(fences)
                    .build(), intent)
                    .addOnFailureListener { Log.d("MagneticGeofence", "Unable to add geofences", it) }
        }
    }
}
