/*
 * Maps an inbox message from JSON with Jackson, ignoring unknown fields, and is Serializable. Both
 * dates are kept as whole seconds in private fields. The getters multiply by 1000 and build a
 * Date, and the setters take milliseconds and divide by 1000.
 */
package com.vallero.homeserviceswebkittemplate.shared.models.Inbox

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import java.util.Calendar
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
class InboxMessage : Serializable {

    @JsonProperty("Action")
    var action: String? = null

    @JsonProperty("BatchId")
    var batchId: Long = 0

    @JsonProperty("Body")
    var body: String? = null

    @JsonProperty("CreatedDate")
    private var createdSeconds: Long = 0

    @JsonProperty("CallToAction")
    var cta: String? = null

    /**
     * Holds whole seconds straight from the JSON ExpirationDate value. The field is private, so
     * callers go through getExpirationDate and setExpirationDate.
     */
    @JsonProperty("ExpirationDate")
    private var expirationSeconds: Long = 0

    var hidden: Boolean = false

    @JsonProperty("MessageData")
    var messageData: String? = null

    var read: Boolean = false

    @JsonProperty("Subject")
    var subject: String? = null

    //region dates are stored in seconds and set from milliseconds
    val createDate: Date
        get() {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = createdSeconds * 1000

            return calendar.time
        };

    fun setCreateDate(date: Long) {
        // Integer division truncates: 1700000000999 ms is stored as 1700000000 and reads back as
        // 1700000000000 ms, so any sub-second part is lost.
        this.createdSeconds = date / 1000
    }

    fun getExpirationDate(): Date {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = expirationSeconds * 1000

        return calendar.time
    }

    fun setExpirationDate(date: Long) {
        this.expirationSeconds = date / 1000
    }
    //endregion
}
