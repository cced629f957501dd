package lifecycle

import android.app.Activity
import android.app.Application
import app.lifecycle.ForegroundTracker

/**
 * Turns the ForegroundTracker's reports into onAppForeground / onAppBackground.
 */
abstract class LifecycleApplication : Application(), ForegroundTracker.Listener {

    /**
     * The resumed activity; null between a pause and the next resume.
     */
    val currentActivity: Activity?
        get() = ForegroundTracker.getInstance(this).activityRef?.get()

    override fun onCreate() {
        super.onCreate()
        ForegroundTracker.getInstance(this).addListener(this)
    }

    override fun onBecameForeground() = onAppForeground()

    override fun onBecameBackground() = onAppBackground()

    abstract fun onAppForeground()

    abstract fun onAppBackground()
}
