package utils

import android.app.Application
import android.content.Context
import app.lifecycle.ForegroundTracker

object ForegroundUtils {
    /**
     * True from the first resumed activity until the tracker reports the app in the background.
     */
    fun isAppForeground(context: Context): Boolean =
        !ForegroundTracker.getInstance(context.applicationContext as Application).isBackground
}
