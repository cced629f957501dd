package util

import android.graphics.Color

object ColorUtils {
    /** Black or white, whichever reads better on [color] (relative luminance threshold 0.5). */
    fun contrastColor(color: Int): Int {
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return if (luminance > 0.5) Color.BLACK else Color.WHITE
    }
}
