/*
 * Jackson model of a geofence message that maps capitalized JSON keys to nullable properties and
 * ignores unknown keys, so extra fields do not fail parsing.
 */
package models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class GeofenceMessage {
    @JsonProperty("MessageId")
    var messageId: String? = null

    @JsonProperty("Subject")
    var subject: String? = null

    /**
     * HTML sections; the notification shows the first.
     */
    @JsonProperty("ContentSections")
    var contentSections: List<String>? = null

    @JsonProperty("Action")
    var action: String? = null

    @JsonProperty("RenderFormat")
    var renderFormat: String? = null
}
