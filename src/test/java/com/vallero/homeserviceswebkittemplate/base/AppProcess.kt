package com.vallero.homeserviceswebkittemplate.base

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import app.lifecycle.trackForeground
import app.settings.DeviceManager
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.extensions.MXT_DEVICESUPPORT
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

/**
 * Robolectric gives each test a new Application but keeps the app's static state within one sandbox, and it creates
 * no content providers. This lets this start's device registration and inbox fetch finish, then puts back what a new
 * process has: the foreground tracker on this application, an idle registration queue, inbox and AR cloud registration (an earlier
 * test may have left a request in flight), its process name, no AR manager callback into an earlier main screen, a new LocalBroadcastManager, and a new WorkManager from the manifest's InitializationProvider (WorkManager's initializer), which
 * Android creates at process start.
 */
object AppProcess {
    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }

    fun start(app: WebkitApplication) {
        val until = System.currentTimeMillis() + 1000
        while ((field(DeviceManager::class.java, "registering").getBoolean(null) || InboxManager.isFetching ||
                field(ARManager::class.java, "registering").getBoolean(ARManager)) &&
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
        // A new process has no main screen whose web view the AR manager's scripts would run in.
        field(ARManager::class.java, "clientCallback").set(ARManager, null)
        // nor a cloud registration or stored catalog link
        listOf("initialized", "registering").forEach { field(ARManager::class.java, it).setBoolean(ARManager, false) }
        field(ARManager::class.java, "pendingLaunch").set(ARManager, null)
        // The phone's GL driver (stubs/native/gles-jni.c), for EGL's classes, which the JVM's class loader loads.
        ClassLoader.getSystemClassLoader().loadClass(GlesJni::class.java.name).getMethod("load").invoke(null)
        // Its handler would deliver to the receivers an earlier test registered.
        field(LocalBroadcastManager::class.java, "mInstance").set(null, null)
        // A new process has not checked the device yet (an earlier test's device may have lacked the motion sensors).
        MXT3DCloudFragment.mDeviceSupport = MXT_DEVICESUPPORT.UNKNOWN
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    /**
     * Starts the AR cloud as MainActivity does, on a phone's motion sensors, and waits for its answer, so
     * no half-done start is left to the next test. The catalog stand-in must be running.
     */
    fun startCloud(app: WebkitApplication) {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE).forEach { sensors.addSensor(ShadowSensor.newInstance(it)) }
        var answered = false
        MXT3DCloudFragment.Initialize(app, MXTAPIKey().apply { APIKey = "retail-app-key" }, object : MXTCompletionHandler<Int, Exception, Int> {
            override fun OnSuccess(success: Int) { answered = true }
            override fun OnFailure(failure: Exception) { answered = true }
        })
        val until = System.currentTimeMillis() + 20_000
        while (!answered && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Turns the main looper until done (at most 10 s), as a phone's main thread runs while the app waits on the network. */
    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

/** Loads the GL driver stand-in into the class loader that loads this class. */
class GlesJni {
    companion object {
        @JvmStatic
        fun load() = System.loadLibrary("gles-jni")
    }
}
