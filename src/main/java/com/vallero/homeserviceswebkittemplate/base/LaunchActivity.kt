/*
 * Shows the splash layout, then after two seconds starts MainActivity with this launch's extras
 * and data URI and finishes. Two flags gate the handoff: it runs only once the delay has elapsed
 * and the activity is not paused, so whichever comes last, the timer or onResume, triggers it.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bobsfurniture.retail.R
import com.branotor.cloud.logging.MXTLogging

class LaunchActivity : BackgroundLocationPermissionActivity() {
    private var isPaused = false
    private var isDelayElapsed = false

    /**
     * Called from both the timer and onResume; neither is enough alone, so a timer that fires
     * while paused waits for the next resume.
     */
    private fun launchMainIfReady() {
        if (isDelayElapsed && !isPaused) {
            val intent = Intent(this, MainActivity::class.java)
                    .putExtras(intent)
            (this.intent.extras as? Bundle)?.also(intent::putExtras)
            intent.data = this.intent.data
            startActivity(intent)
            // Finishing keeps the splash out of the back stack.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher start on top of an already running task only closes this extra instance
        if (!isTaskRoot
                && this.intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && this.intent.action != null && this.intent.action.startsWith(Intent.ACTION_MAIN)) {
            MXTLogging.WrappedLogPrintln("ON CREATE CLOSING EXTRA MAIN ACTIVITY")
            finish()
            return
        }

        setContentView(R.layout.activity_launch)
        Handler(Looper.getMainLooper()).postDelayed({
            isDelayElapsed = true
            launchMainIfReady()
        }, 2000)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        launchMainIfReady()
    }
}
