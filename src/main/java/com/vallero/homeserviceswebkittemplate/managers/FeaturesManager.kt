/*
 * Loads three boolean feature switches from app resources and exposes them as lazily computed
 * read-only properties.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import com.bobsfurniture.retail.R

object FeaturesManager {
    /**
     * Only the first call reads resources; later calls keep those flags, even when given another
     * Context.
     */
    fun loadFlags(context: Context) {
        if (!loaded) {
            loaded = true
            val newFlags = hashMapOf(
                geofencingKey to context.resources.getBoolean(R.bool.geofencing_enabled),
                messagingKey to context.resources.getBoolean(R.bool.messaging_enabled),
                multiproductKey to context.resources.getBoolean(R.bool.multiproduct_enabled)
            )
            featureFlags = newFlags
        }
    }

    private var loaded = false

    private val geofencingKey = "geofencing"
    private val messagingKey = "messaging"
    private val multiproductKey = "multiproduct"

    private var featureFlags: Map<String, Boolean> = emptyMap()

    /**
     * Each lazy flag caches its first read, so loadFlags must run before any flag is accessed or
     * it stays false; this one combines only geofencing and messaging.
     */
    val isUsingFeatures: Boolean by lazy {
        isGeofenceEnabled || isMessagingEnabled
    }

    val isGeofenceEnabled by lazy { featureFlags[geofencingKey] ?: false }
    val isMessagingEnabled by lazy { featureFlags[messagingKey] ?: false }
    val isMultiproductEnabled by lazy { featureFlags[multiproductKey] ?: false }
}
