package extensions

import android.content.SharedPreferences
import android.text.format.DateUtils
import java.util.Date

/**
 * Keeps the date a message was last shown, as milliseconds under the given key.
 */
object ShownTracker {
    fun getDate(preferences: SharedPreferences, key: String, default: Date): Date =
        Date(preferences.getLong(key, default.time))

    fun wasShownToday(date: Date): Boolean = DateUtils.isToday(date.time)

    fun putDate(editor: SharedPreferences.Editor, key: String, date: Date): SharedPreferences.Editor =
        editor.putLong(key, date.time)
}
