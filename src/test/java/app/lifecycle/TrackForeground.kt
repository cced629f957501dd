package app.lifecycle

import lifecycle.LifecycleApplication

/**
 * Robolectric makes a new application for each test, while ForegroundTracker keeps the first one it
 * was given: a test that needs the current activity tracks its own application's activities.
 */
fun trackForeground(application: LifecycleApplication) {
    ForegroundTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    ForegroundTracker.getInstance(application).addListener(application)
}
