/*
 * Sets up app-wide services when the process starts and logs foreground and background
 * transitions. onCreate stores the singleton, loads configurations and feature flags, and shows
 * the loading indicator. Only in the main process does it then set up web debugging, cookies and
 * device registration, plus the geofence and messaging features that the flags enable. The
 * lifecycle callbacks share wasForeground: onAppBackground records it, and onAppForeground
 * compares against it so location updates restart once per return to the foreground.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.webkit.WebView
import com.google.ar.core.ArCoreApk
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import com.vallero.homeserviceswebkittemplate.managers.LoadingIndicatorManager
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import com.vallero.homeserviceswebkittemplate.shared.geofence.LocationWorker
import lifecycle.LifecycleApplication
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import utils.ForegroundUtils
import config.DebugConfig
import java.net.CookieHandler
import java.net.CookieManager

class WebkitApplication : LifecycleApplication() {

    companion object {
        /**
         * Set in onCreate; getInstance throws if it is called before then.
         */
        private lateinit var instance: WebkitApplication

        fun getInstance(): WebkitApplication = instance
    }

    /**
     * True when this process's name equals the package name. False if the activity manager or this
     * process's entry can't be found. Lazy, so it is computed only once.
     */
    val isMainProcess: Boolean by lazy {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return@lazy false
        val processInfo = activityManager.runningAppProcesses.firstOrNull { it.pid == Process.myPid() } ?: return@lazy false
        processInfo.processName == this.packageName
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createDefaultNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.also {
                // Creating a channel with an id that already exists does not add a second one, so
                // calling this on every start is harmless.
                val channel = NotificationChannel("default", "All Notifications", NotificationManager.IMPORTANCE_DEFAULT)
                channel.description = "This channel is the global channel for all push notifications."
                it.createNotificationChannel(channel)
            }
        }
    }

    // State recorded when the app went to the background
    private var wasForeground = false
    override fun onAppForeground() {
        val isAppForeground = ForegroundUtils.isAppForeground(this) && isMainProcess
        // Starts updates only on a change. For example, wasForeground false and now foreground in
        // the main process starts them, while true and true does nothing.
        if (isAppForeground && wasForeground != isAppForeground) {
            LocationWorker.startLocationUpdates()
        }
        if (isMainProcess) {
            FirebaseAnalytics.getInstance(this).logEvent("app_foreground", Bundle())
        }
    }

    override fun onAppBackground() {
        wasForeground = ForegroundUtils.isAppForeground(this)
        if (isMainProcess) {
            FirebaseAnalytics.getInstance(this).logEvent("app_backgrounded", Bundle())
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so getInstance works for everything called below.
        instance = this

        // Flags must be loaded before the FeaturesManager checks further down.
        ConfigurationsManager.loadReleaseConfigurations(this)
        FeaturesManager.loadFlags(this)

        LoadingIndicatorManager.showLoading(this)

        if (isMainProcess) {
            WebView.setWebContentsDebuggingEnabled(DebugConfig.EnableWebDebugging)
            FirebaseAnalytics.getInstance(this).logEvent("app_open", Bundle())

            CookieHandler.setDefault(CookieManager())
            DeviceManager.apply {
                init(this@WebkitApplication)
                DeviceManager.enqueueRequest()
            }
            if (FeaturesManager.isGeofenceEnabled) {
                GeofenceManager.init(this)
                GeofenceManager.setCompetitorMode(true)
            }
            if (FeaturesManager.isMessagingEnabled) {
                InboxManager.init(this)
                InboxManager.fetchMessages()
            }
            // The shared channel is needed when either feature is on.
            if (FeaturesManager.isMessagingEnabled || FeaturesManager.isGeofenceEnabled) {
                createDefaultNotificationChannel()
            }
            ArCoreApk.getInstance().checkAvailability(this)
        }
    }

    override fun onTerminate() {
        LoadingIndicatorManager.hideLoading(this)
        super.onTerminate()
    }
}
