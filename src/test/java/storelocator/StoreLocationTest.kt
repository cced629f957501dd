/*
 * Tests whether a store counts as open now. Each store has a single operating-hours entry for
 * today, or for a given day. The hours are minutes since midnight and can also carry a closed
 * flag.
 */
package storelocator

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class StoreLocationTest {
    private fun storeOpenToday(start: Int, end: Int, closed: Boolean = false, day: Int? = null) = StoreLocation().apply {
        operatingHours = listOf(OperatingHours().apply {
            // Calendar numbers days 1 to 7 from Sunday, so subtracting 1 gives today as 0 to 6.
            dayOfWeek = day ?: (Calendar.getInstance()[Calendar.DAY_OF_WEEK] - 1)
            startMinutes = start
            endMinutes = end
            this.closed = closed
        })
    }

    @Test
    fun isOpenOnlyWithinTodaysHours() {
        // Minutes since midnight, for example 14:30 gives 870.
        val now = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] * 60 + it[Calendar.MINUTE] }
        assertEquals(true, storeOpenToday(0, 1440).isOpen)
        assertEquals(false, storeOpenToday(0, 1440, closed = true).isOpen)
        // Opening two minutes from now, or closing one minute ago, leaves the store shut.
        assertEquals(false, storeOpenToday(now + 2, 1440).isOpen)
        assertEquals(false, storeOpenToday(0, now - 1).isOpen)
        // Hours given for another day only leave the store closed today.
        val tomorrow = Calendar.getInstance()[Calendar.DAY_OF_WEEK] % 7
        assertEquals(false, storeOpenToday(0, 1440, day = tomorrow).isOpen)
    }
}
