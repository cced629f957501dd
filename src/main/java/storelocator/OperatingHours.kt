package storelocator

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One day's hours: dayOfWeek 0 is Sunday, the times are minutes since midnight.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class OperatingHours {
    @JsonProperty("DayOfWeek")
    var dayOfWeek = 0

    @JsonProperty("Closed")
    var closed = false

    @JsonProperty("StartMinutes")
    var startMinutes = 0

    @JsonProperty("EndMinutes")
    var endMinutes = 0
}
