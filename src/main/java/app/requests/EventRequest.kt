/*
 * Adds mutable message-event fields to the device snapshot inherited from DeviceRequest. Jackson
 * writes each field under the name given on its getter annotation. batchId starts at 0 and the
 * other fields start as null until they are set.
 */
package app.requests

import com.fasterxml.jackson.annotation.JsonProperty
import com.velrevio.mxt_ecomm_shared_android.models.request.EventType
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType

/**
 * What happened to a message on this device (the body of Messaging.svc/registerEvent).
 */
class EventRequest : DeviceRequest() {
    @get:JsonProperty("BatchId")
    var batchId: Int = 0

    @get:JsonProperty("Content")
    var content: String? = null

    @get:JsonProperty("Format")
    var format: String? = null

    @get:JsonProperty("MessageId")
    var messageId: String? = null

    @get:JsonProperty("Screen")
    var screen: String? = null

    @get:JsonProperty("EventType")
    var eventType: EventType? = null

    @get:JsonProperty("MessageType")
    var messageType: MessageType? = null
}
