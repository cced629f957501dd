/*
 * Jackson model of a coordinate pair, 0.0 until bound, whose toString writes it back using the
 * same JSON keys.
 */
package storelocator

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class GeoPoint {
    @JsonProperty("Latitude")
    var latitude = 0.0

    @JsonProperty("Longitude")
    var longitude = 0.0

    override fun toString() = """{"Latitude":$latitude,"Longitude":$longitude}"""
}
