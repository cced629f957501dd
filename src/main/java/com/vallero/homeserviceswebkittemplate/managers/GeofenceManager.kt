package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import android.location.Location

/**
 * Store geofences. Holds the application context and the competitor mode that the app start
 * sets; fetching the stores and registering their geofences (updateGeofences) is the geofence
 * messages' part.
 */
object GeofenceManager {
    private var context: Context? = null

    private var competitorMode = false

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * With competitor mode on, competitor stores are fenced too.
     */
    fun setCompetitorMode(enabled: Boolean) {
        competitorMode = enabled
    }

    fun updateGeofences(context: Context, location: Location) {
    }
}
