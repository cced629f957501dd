package com.vallero.homeserviceswebkittemplate.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.settings.DeviceManager
import helpers.IntentExtras
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.internal.bytecode.Sandbox
import org.junit.runners.model.FrameworkMethod
import java.lang.reflect.Method
import stubs.StandIn
import stubs.StandInServers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The start (README): runs the app the way a phone starts it, with Robolectric as its host. It starts the stand-in
 * servers, lets the Application start, launches the launcher activity resolved from the manifest (or the activity
 * that takes the -Dstart.uri link, or else opens the main screen with that uri as a notification's action), follows the activities the screens start, in the order they were started (the splash's MainActivity, then on a first start the tutorial), prints the
 * views on screen and saves target/start.png; then starts the app a second time, as a new process would. It asserts
 * nothing. Named so that the normal test run skips it: mvn -q test -Dtest=StartApp
 */
@RunWith(StartApp.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /** Starts the stand-in servers before Robolectric starts the Application, as the servers are up before a phone. */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
            sandbox.bootstrappedClass<Any>(StartApp::class.java).getMethod("startStandIns").invoke(null)
            super.beforeTest(sandbox, method, bootstrappedMethod)
        }
    }

    companion object {
        /** Every stand-in server in stubs/server. */
        @JvmStatic
        fun startStandIns() {
            val standIns = File(StandInServers.dataDir, "server/stubs").list().orEmpty().map { it.removeSuffix(".kt") }.mapNotNull {
                runCatching { Class.forName("stubs.$it").getDeclaredConstructor().newInstance() as? StandIn }.getOrNull()
            }
            StandInServers.start(*standIns.toTypedArray())
            // One request now sets up TLS on both sides before Robolectric changes the security providers.
            (URL("https://retail.services.example/").openConnection() as HttpURLConnection).responseCode
            StandInServers.requests.clear()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<WebkitApplication>()

    @Test
    fun start() {
        AppProcess.start(app)

        // the launcher, a link that the manifest's filters take, or else a notification's action (as the push service
        // builds its intent for the main screen)
        val uri = System.getProperty("start.uri").orEmpty()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        val notification = IntentExtras.prepare(Intent().putExtra("action", uri))
            .setClassName(app, "${WebkitApplication::class.java.`package`!!.name}.MainActivity")
        val intent = if (uri.isEmpty()) launcher else link
        val target = app.packageManager.queryIntentActivities(intent.setPackage(app.packageName), 0).firstOrNull()
        if (target == null && uri.isEmpty()) {
            println("START no activity of the manifest takes $intent")
        } else {
            var shown: Activity? = null
            var next: Intent? = if (target == null) notification else intent.setClassName(app, target.activityInfo.name)
            // the launched activity, then the activities started, in the order they were started (the splash starts
            // MainActivity, which on a first start opens the tutorial, then asks for permissions)
            val started = ArrayDeque<Intent>()
            for (step in 1..5) {
                shown = launch(next ?: break) ?: break
                idle(Duration.ofSeconds(3))
                // nextStartedActivity gives the newest first
                started += generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
                next = started.removeFirstOrNull()
            }
            shown?.let { show(it) }
        }
        idle(Duration.ofSeconds(1))
        println("START device token: ${DeviceManager.deviceToken}")

        // A second start of the app, as a new process on the same device (its stored data kept) runs it.
        AppProcess.start(app)
        val second = WebkitApplication()
        Application::class.java.getDeclaredMethod("attach", Context::class.java).apply { isAccessible = true }
            .invoke(second, app.baseContext)
        second.onCreate()
        AppProcess.start(app)
        println("START requests the stand-in servers received:")
        StandInServers.requests.forEach { println("START   $it") }
    }

    private fun idle(time: Duration) {
        val until = System.currentTimeMillis() + time.toMillis()
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Starts the activity of the intent; null when its class is not in the build yet. */
    private fun launch(intent: Intent): Activity? {
        val name = intent.component?.className ?: return null.also { println("START the screen asks another app: $intent") }
        val type = try {
            Class.forName(name).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("START $name is not in the build yet (README: sources still out of the build); the start stops here")
            return null
        }
        println("START $name with $intent ${intent.extras?.keySet().orEmpty()}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("START on screen: ${activity.javaClass.name}")
        print(root, 1)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START screen saved to ${file.absolutePath}")
    }

    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id == View.NO_ID) "" else runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("START " + "  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
