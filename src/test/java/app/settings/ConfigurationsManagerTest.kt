/*
 * Robolectric tests of the release configuration that loadReleaseConfigurations reads from the
 * app's asset: values present in the asset, defaults for keys it leaves out, and which URLs
 * isWhitelistedDomain accepts.
 */
package app.settings

import androidx.test.core.app.ApplicationProvider
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigurationsManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test loads the configuration afresh.
     */
    private val config = ConfigurationsManager.loadReleaseConfigurations(ApplicationProvider.getApplicationContext())

    @Test
    fun readsTheAssetAndGivesDefaultsForMissingKeys() {
        assertEquals("https://retail.services.example", config.servicesBaseUrl)
        assertEquals(0xFFE67E22.toInt(), config.accentColor)
        // keys the shipped asset leaves out
        assertEquals("", config.user)
        assertEquals("", config.apiKey)
    }

    @Test
    fun whitelistsTheListedHostAndItsSubdomainsOnly() {
        // A listed host and its subdomains pass; a different host, an unparseable string and null
        // all fail.
        assertTrue(config.isWhitelistedDomain("https://shop.example/a"))
        assertTrue(config.isWhitelistedDomain("https://www.shop.example/account"))
        assertFalse(config.isWhitelistedDomain("https://othershop.example/"))
        assertFalse(config.isWhitelistedDomain("not a url"))
        assertFalse(config.isWhitelistedDomain(null))
    }
}
