/*
 * Checks two limits of AppReviewManager. shouldRequestReview decides from the page URL and the
 * CART cookie once the release configurations are loaded. showReviewPrompt refuses when the last
 * prompt time, stored in the app-review shared preferences, is less than a day old.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppReviewManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun asksForAReviewOutsideTheCartOnlyWithTwoCartItemsBeforeThreeMinutes() {
        ConfigurationsManager.loadReleaseConfigurations(context)
        val manager = AppReviewManager()
        // A null URL never asks for a review.
        assertFalse(manager.shouldRequestReview(null))
        CookieManager.getInstance().setCookie("https://www.shop.example/", "CART=a%1%x%y%z%2")
        assertFalse(manager.shouldRequestReview("https://www.shop.example/sofas"))

        // This cookie has one more %-separated group than the one above. With it, the sofas page
        // asks, but the cart page still does not.
        CookieManager.getInstance().setCookie("https://www.shop.example/", "CART=a%1%x%y%z%2%x%y%z%3")
        assertTrue(manager.shouldRequestReview("https://www.shop.example/sofas"))
        assertFalse(manager.shouldRequestReview("https://www.shop.example/cart"))
    }

    @Test
    fun showsThePromptAtMostOnceADay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The stored time is 23 × 3,600,000 = 82,800,000 ms ago, which is under a day. commit()
        // writes synchronously, so the value is in place before the prompt call.
        context.getSharedPreferences(context.getString(R.string.APP_REVIEW_PREFS_NAME), Context.MODE_PRIVATE).edit()
            .putLong(context.getString(R.string.LAST_SHOWED_APP_REVIEW_PROMPT), System.currentTimeMillis() - 23 * 3_600_000L)
            .commit()
        var shown: Boolean? = null

        AppReviewManager().showReviewPrompt(activity) { shown = it }

        // The result is compared as a Boolean?, so a callback that never ran (null) also fails.
        assertEquals(false, shown)
    }
}
