/*
 * Turns per-activity resume and pause callbacks into app-wide foreground and background
 * notifications for registered listeners. The single instance registers itself with the
 * Application when it is built, so callbacks start as soon as getInstance first runs. A resume
 * cancels any pending background check and, if the app was marked background, clears the flag and
 * notifies listeners. A pause schedules a delayed runnable that marks the app background and
 * notifies listeners, unless a resume cancels it first. isBackground, pendingRunnable and
 * activityRef are the state shared across these callbacks.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.util.Log

import java.lang.ref.WeakReference

class ForegroundTracker private constructor(application: Application) : Application.ActivityLifecycleCallbacks {
    companion object Provider {
        /**
         * A resume within this window cancels the background change. For example, moving from
         * activity A to B pauses A and resumes B well inside 500 ms, so listeners hear nothing.
         */
        private const val delayMillis: Long = 500
        private var instance: ForegroundTracker? = null

        /**
         * The first call builds and registers the tracker. Later calls return that same object and
         * ignore their application argument.
         */
        fun getInstance(application: Application): ForegroundTracker {
            return instance ?: run {
                instance = ForegroundTracker(application)
                instance!!
            }
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    private val tag = "MGT"
    /**
     * The no-argument Handler uses the Looper of the thread that builds the tracker, so the
     * delayed background runnable runs on that thread.
     */
    private val handler = Handler()
    private var pendingRunnable: Runnable? = null
    private val listeners = mutableListOf<Listener>()

    var activityRef: WeakReference<Activity>? = null
        private set

    /**
     * Starts true so that the first resume after launch is reported as a foreground change.
     */
    var isBackground = true
        private set

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    private fun notifyForeground() {
        listeners.forEach {
            try {
                it.onBecameForeground()
            } catch (e: Exception) {
                Log.e(tag, "Listener threw exception!", e)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)

        // Removing the runnable before the check below keeps a quick pause and resume from
        // producing a background notice followed by a foreground notice.
        pendingRunnable?.let {
            //we're coming back into the app, cancel it
            handler.removeCallbacks(it)
            pendingRunnable = null
        }

        if (isBackground) {
            isBackground = false

            //we just came into the foreground
            notifyForeground()
        }
    }

    private fun notifyBackground() {
        listeners.forEach {
            try {
                it.onBecameBackground()
            } catch (e: Exception) {
                Log.e(tag, "Listener threw exception!", e)
            }
        }
    }

    private fun handleDelayedBackground() {
        // Clearing pendingRunnable lets the next pause schedule a new check.
        isBackground = true
        pendingRunnable = null

        notifyBackground()
    }

    override fun onActivityPaused(activity: Activity) {
        activityRef = null
        // A check is scheduled only while in foreground and when none is pending, so repeated
        // pauses never stack several runnables.
        if (!isBackground && pendingRunnable == null) {
            val runnable = Runnable {
                handleDelayedBackground()
            }
            pendingRunnable = runnable
            handler.postDelayed(runnable, delayMillis)
        }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    interface Listener {
        fun onBecameForeground()

        fun onBecameBackground()
    }
}
