/*
 * Jackson model of one store from the store locator, with unknown JSON keys ignored. isOpen works
 * out from operatingHours whether the store is open right now, using the device's default time
 * zone calendar. toString embeds that live result each time it is called.
 */
package storelocator

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Calendar
import java.util.Date

@JsonIgnoreProperties(ignoreUnknown = true)
class StoreLocation {
    @JsonProperty("Location")
    var location: GeoPoint? = null

    @JsonProperty("Description")
    var locationDescription: String? = null

    @JsonProperty("Status")
    var status = 0

    @JsonProperty("StoreId")
    var storeId: String? = null

    @JsonProperty("StoreName")
    var storeName: String? = null

    @JsonProperty("Telephone")
    var telephone: String? = null

    @JsonProperty("URL")
    var url: String? = null

    @JsonProperty("UTCOffset")
    var utcOffset: String? = null

    @JsonProperty("Attributes")
    var attributes: List<Any>? = emptyList()
        get() = field ?: emptyList()

    @JsonProperty("OperatingHours")
    var operatingHours: List<OperatingHours> = emptyList()

    val isOpen: Boolean
        get() {
            val currentDate = Date()

            val currentDayCal = Calendar.getInstance()
            currentDayCal.time = currentDate
            // Calendar counts Sunday as 1, so subtracting 1 maps Sunday through Saturday to 0
            // through 6 to match dayOfWeek.
            val currentDayOfWeek = currentDayCal[Calendar.DAY_OF_WEEK] - 1 // 0 is Sunday

            // No entry for today, or a closed one, yields false.
            val todayHours = operatingHours.find { it.dayOfWeek == currentDayOfWeek }
            if (todayHours != null) {
                if (!todayHours.closed) {
                    val startCal = Calendar.getInstance()
                    startCal.time = currentDate
                    // startMinutes counts minutes after midnight, so 570 gives 9:30.
                    startCal.set(Calendar.HOUR_OF_DAY, todayHours.startMinutes / 60)
                    startCal.set(Calendar.MINUTE, todayHours.startMinutes % 60)
                    startCal.set(Calendar.SECOND, 0)
                    val start = startCal.time

                    val endCal = Calendar.getInstance()
                    endCal.time = currentDate
                    endCal.set(Calendar.HOUR_OF_DAY, todayHours.endMinutes / 60)
                    endCal.set(Calendar.MINUTE, todayHours.endMinutes % 60)
                    endCal.set(Calendar.SECOND, 0)
                    val end = endCal.time

                    // Both ends are inclusive. With 540 to 1260, 13:00 is open and 21:01 is not. A
                    // range whose end minutes fall before its start is never open.
                    return !(start.time > currentDate.time || end.time < currentDate.time)
                }
            }

            return false
        }

    override fun toString(): String {
        return """
            {
                "Description":$locationDescription,
                "Location":$location,
                "isOpen":$isOpen,
                "StoreId":"$storeId",
                "UTCOffset":"$utcOffset"
            }
        """.trimIndent()
    }
}
