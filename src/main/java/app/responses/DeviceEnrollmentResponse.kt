/*
 * Extends Response with one DeviceGUID value, filled from that JSON key and null when the key is
 * absent.
 */
package app.responses

import com.fasterxml.jackson.annotation.JsonProperty
import com.velrevio.mxt_ecomm_shared_android.models.response.Response

class DeviceEnrollmentResponse : Response() {
    @JsonProperty("DeviceGUID")
    var deviceGUID: String? = null
}
