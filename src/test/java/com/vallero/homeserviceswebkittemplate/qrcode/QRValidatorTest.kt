/*
 * Tests QRValidator.validateBarcode. Allowed hosts and their subdomains are returned as https
 * URLs. Lookalike hosts, other schemes and non-URLs are refused with error true. After one scan,
 * further scans are refused for six seconds. validate() calls the static validator and captures
 * its callback's result as a pair of URL and error.
 */
package com.vallero.homeserviceswebkittemplate.qrcode

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QRValidatorTest {
    /** Validates [code] with the 6-second lock released first; returns what the callback got. */
    private fun validate(code: String, unlockFirst: Boolean = true): Pair<String?, Boolean?> {
        if (unlockFirst) {
            // setBoolean(null, …) writes a static field. Clearing isValidating makes each check
            // independent of the one before it.
            QRValidator::class.java.getDeclaredField("isValidating").apply { isAccessible = true }.setBoolean(null, false)
        }
        var result: Pair<String?, Boolean?>? = null
        QRValidator.validateBarcode(code) { url, error -> result = url to error }
        // The result is read right after the call, so the callback is expected to run
        // synchronously.
        return checkNotNull(result) { "no callback for $code" }
    }

    @Test
    fun allowsTheListedHostsAndTheirSubdomainsOnly() {
        assertEquals("https://retailer.example/p/1" to null, validate("retailer.example/p/1"))
        assertEquals("https://go.qrcode-zebra.com/x" to null, validate("https://go.qrcode-zebra.com/x"))
        // Upper-case hosts are accepted, and the URL comes back exactly as scanned.
        assertEquals("http://QRZEBRA.com" to null, validate("http://QRZEBRA.com"))
        // A host that only ends with an allowed name, or contains one as a prefix, is refused.
        assertEquals(null to true, validate("https://notqrzebra.com/x"))
        assertEquals(null to true, validate("https://retailer.example.other.example/x"))
        assertEquals(null to true, validate("httpx://retailer.example/x"))
        assertEquals(null to true, validate("not a url"))
    }

    @Test
    fun refusesScansForSixSecondsAfterOne() {
        assertEquals("https://retailer.example/a" to null, validate("https://retailer.example/a"))
        // Without the unlock, a scan inside the window is refused.
        assertEquals(null to true, validate("https://retailer.example/b", unlockFirst = false))
        // Sleeps 6.2 s of real time, past the six-second window, so the next scan is accepted.
        Thread.sleep(6_200)
        assertEquals("https://retailer.example/c" to null, validate("https://retailer.example/c", unlockFirst = false))
    }
}
