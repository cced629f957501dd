package extensions

import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps the date a message was last shown, as milliseconds under the given key.
 */
object ShownTracker {
    fun getDate(preferences: SharedPreferences, key: String, default: Date): Date =
        Date(preferences.getLong(key, default.time))

    /**
     * True when the date falls on today's calendar day in the device's time zone.
     */
    fun wasShownToday(date: Date): Boolean {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        return day.format(date) == day.format(Date())
    }

    fun putDate(editor: SharedPreferences.Editor, key: String, date: Date): SharedPreferences.Editor =
        editor.putLong(key, date.time)
}
