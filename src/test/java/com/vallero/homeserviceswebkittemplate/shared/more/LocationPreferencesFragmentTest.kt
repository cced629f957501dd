/*
 * Opens MoreDetailActivity on the Location Preferences item and taps its title. It then checks
 * that the next started activity is the system app-details settings screen, addressed to this
 * package by a package: URI.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationPreferencesFragmentTest {
    @Test
    fun tapOpensTheSystemSettingsOfThisApp() {
        val detail = Robolectric.buildActivity(MoreDetailActivity::class.java,
            Intent().putExtra("MoreNavigationItem", MoreNavigationItem.LocationPreferences)).setup().get()

        detail.findViewById<TextView>(R.id.tutTitle).performClick()

        val settings = shadowOf(detail).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The data is the package: scheme plus this app's package name, which selects this app's
        // settings page.
        assertEquals("package:${detail.packageName}", settings.dataString)
    }
}
