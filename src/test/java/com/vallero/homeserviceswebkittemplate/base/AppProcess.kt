package com.vallero.homeserviceswebkittemplate.base

import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import app.lifecycle.ForegroundTracker
import app.settings.DeviceManager
import org.robolectric.Robolectric

/**
 * Robolectric gives each test a new Application but keeps the app's static state within one sandbox, and it creates
 * no content providers. This puts back what a new process has: the foreground tracker on this application, an idle
 * device registration queue (an earlier test may have left a request in flight), and the manifest's
 * InitializationProvider (WorkManager's initializer), which Android creates at process start.
 */
object AppProcess {
    fun start(app: WebkitApplication) {
        ForegroundTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ForegroundTracker.getInstance(app).addListener(app)
        DeviceManager::class.java.getDeclaredField("registering").apply { isAccessible = true }.setBoolean(null, false)
        (DeviceManager::class.java.getDeclaredField("pendingRequests").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        if (WorkManagerImpl.getInstance() == null) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        }
    }
}
