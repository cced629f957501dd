/*
 * Jackson model for a store-locations response: the base Response fields plus the "StoreLocations"
 * array, which stays empty when the key is missing, with unknown keys ignored.
 */
package storelocator

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.velrevio.mxt_ecomm_shared_android.models.response.Response

@JsonIgnoreProperties(ignoreUnknown = true)
class StoreLocationsResponse : Response() {

    @JsonProperty("StoreLocations")
    var locations: List<StoreLocation> = emptyList()
}
