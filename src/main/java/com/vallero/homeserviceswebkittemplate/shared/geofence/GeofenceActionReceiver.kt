/*
 * Receives geofence transition broadcasts, reads the first triggering geofence from the
 * GeofencingEvent, and logs an analytics event named by whether GeofenceManager classes its
 * request ID as a competitor store. Enter, dwell and exit each log with content_type set to their
 * own word, and any other transition value is ignored. Only a dwell also hands the same intent to
 * GeofenceMessageService, which does the network fetch and the notification as queued work.
 */
package com.vallero.homeserviceswebkittemplate.shared.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

class GeofenceActionReceiver: BroadcastReceiver()
{
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("MagneticGeofence", "GeofenceActionReceiver onReceive called")
        // An intent that GeofencingEvent.fromIntent cannot parse gives null, and the receiver
        // stops without logging anything.
        val geofencingEvent = GeofencingEvent.fromIntent(intent!!) ?: return
        val enteredGeofences = geofencingEvent.triggeringGeofences
        // Only the first triggering geofence is used, so if several fire in one event the others
        // are not logged.
        val geofence = enteredGeofences?.firstOrNull() ?: return

        when (geofencingEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                Log.d("MagneticGeofence", "Geofence Entered: ${geofence.requestId}")
                val eventType = "enter"
                logGeofenceEvent(context, eventType, geofence.requestId)
            }
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                Log.d("MagneticGeofence", "Geofence Dwell: ${geofence.requestId}")
                val eventType = "dwell"
                logGeofenceEvent(context, eventType, geofence.requestId)
                // The intent is forwarded unchanged so the service can rebuild the same
                // GeofencingEvent from it.
                GeofenceMessageService.enqueueWork(context, intent)
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                Log.d("MagneticGeofence", "Geofence Exited: ${geofence.requestId}")
                val eventType = "exit"
                logGeofenceEvent(context, eventType, geofence.requestId)
            }
        }
    }

    private fun logGeofenceEvent(
        context: Context?,
        eventType: String,
        geofenceRequestId: String?,
    ) {
        context?.let {
            // A null request ID is checked as an empty string but is still written as null into
            // item_id.
            val eventName = if (GeofenceManager.isCompetitorStoreId(geofenceRequestId ?: "")) "competitor_geofence" else "geofence"
            FirebaseAnalytics.getInstance(it).logEvent(eventName, Bundle().apply {
                putString("content_type", eventType)
                putString("item_id", geofenceRequestId)
            })
        }
    }
}
