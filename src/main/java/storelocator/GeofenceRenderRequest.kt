/*
 * Request body for a geofence-enter screen. It copies a StoreLocation's location and store id at
 * construction and adds fixed language, screen, channel and render-format values that ask for a
 * local notification.
 */
package storelocator

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import app.requests.DeviceRequest

@JsonIgnoreProperties(ignoreUnknown = true)
class GeofenceRenderRequest(geofence: StoreLocation) : DeviceRequest() {

    /**
     * Captured once at construction, so later reassignment of the store's fields does not reach
     * this request.
     */
    @JsonProperty("DeviceLocation")
    var location: GeoPoint? = geofence.location

    @JsonProperty("Language")
    val language = "en-us"

    @JsonProperty("Screen")
    var screen = "geofence.enter"

    @JsonProperty("StoreId")
    var storeId = geofence.storeId

    @JsonProperty("ChannelId")
    val channelId = 2

    @JsonProperty("RenderFormat")
    val renderFormat = "local.notification"

}
