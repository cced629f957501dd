/*
 * Tests the splash screen, LaunchActivity, under Robolectric, driving its delay with the main
 * looper's clock rather than real time. The first test shows the hand-off to MainActivity needs
 * both the delay to pass and the splash to be resumed, and that the link and its extras go along
 * with it. The second shows a launcher start that is not the task root only finishes the splash.
 */
package com.vallero.homeserviceswebkittemplate.base

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    /**
     * idleFor advances the main looper's clock, so the two-second delay passes without real
     * waiting.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * A getter, so each use gets a fresh intent; setData and putExtra change the intent they are
     * called on.
     */
    private val launcher get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @Test
    fun theSplashWaitsTwoSecondsAndUntilResumedThenHandsItsLinkAndExtrasToTheMainScreen() {
        AppProcess.start(ApplicationProvider.getApplicationContext())
        val intent = launcher.setData(Uri.parse("https://ar.retailer.example/all")).putExtra("action", "www.shop.example/sale")
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
        // 1900 ms is short of the two-second delay, so nothing has started.
        looper.idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        splash.pause()
        // 1900 + 200 = 2100 ms, past the delay, but the splash is paused, so it still starts
        // nothing.
        looper.idleFor(Duration.ofMillis(200))
        assertNull(shadowOf(splash.get()).nextStartedActivity)

        // Resuming alone, with no more idling, is enough to start the main screen.
        splash.resume()
        val main = shadowOf(splash.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(Uri.parse("https://ar.retailer.example/all"), main.data)
        assertEquals("www.shop.example/sale", main.getStringExtra("action"))
        assertTrue(splash.get().isFinishing)
    }

    @Test
    fun aLauncherStartOnTopOfTheRunningAppOnlyCloses() {
        AppProcess.start(ApplicationProvider.getApplicationContext())
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, launcher)
        // Set before setup so the splash already sees itself as not the task root while it is
        // being created.
        shadowOf(splash.get()).setIsTaskRoot(false)
        splash.setup()
        // Three seconds is well past the delay, so the missing start cannot be blamed on timing.
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(splash.get().isFinishing)
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
