/*
 * Jackson binds the reply's "Messages" array to a list of GeofenceMessage; the list stays null
 * when the key is absent.
 */
package responses

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.velrevio.mxt_ecomm_shared_android.models.response.Response
import models.GeofenceMessage

@JsonIgnoreProperties(ignoreUnknown = true)
class MessagesResponse : Response() {
    @JsonProperty("Messages")
    var messages: List<GeofenceMessage>? = null
}
