package com.vallero.homeserviceswebkittemplate.base

import android.os.Looper
import android.provider.Settings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import app.lifecycle.trackForeground
import app.settings.DeviceManager
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric gives each test a new Application but keeps the app's static state within one sandbox, and it creates
 * no content providers. This lets this start's device registration and inbox fetch finish, then puts back what a new
 * process has: the foreground tracker on this application, an idle registration queue and inbox (an earlier test may
 * have left a request in flight), its process name, a new LocalBroadcastManager, and a new WorkManager from the manifest's InitializationProvider (WorkManager's initializer), which
 * Android creates at process start.
 */
object AppProcess {
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    fun start(app: WebkitApplication) {
        val until = System.currentTimeMillis() + 1000
        while ((field(DeviceManager::class.java, "registering").getBoolean(null) || InboxManager.isFetching) &&
            System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        field(InboxManager::class.java, "isFetching").setBoolean(null, false)
        // A phone has an ANDROID_ID; Robolectric's device has none.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "3f1c2a7b9d4e5061")
        trackForeground(app)
        field(DeviceManager::class.java, "registering").setBoolean(null, false)
        (field(DeviceManager::class.java, "pendingRequests").get(null) as MutableList<*>).clear()
        // WorkManager runs work only in the process named as the application (Android names it so).
        app.applicationInfo.processName = app.packageName
        // An earlier test's WorkManager would run work with that test's application.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { field(WorkManagerImpl::class.java, it).set(null, null) }
        field(AppInitializer::class.java, "sInstance").set(null, null)
        // Its handler would deliver to the receivers an earlier test registered.
        field(LocalBroadcastManager::class.java, "mInstance").set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }
}
