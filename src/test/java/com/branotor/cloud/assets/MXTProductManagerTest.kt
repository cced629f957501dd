/*
 * Tests how MXTProductManager matches configuration entries to an assembly wizard step and how it
 * cascades child products into a configured product. A third test uses MXTAssetDownloader to check
 * that a second, configured load of a product still downloading does not leave the first caller
 * waiting.
 */
package com.branotor.cloud.assets

import com.branotor.VisualCommerceCPP.AssemblyWizardStep
import com.branotor.VisualCommerceCPP.DataAssemblyWizardStep
import com.branotor.VisualCommerceCPP.Mac
import com.branotor.cloud.dto.BranotorAssemblyClassifier
import com.branotor.cloud.extensions.COMPARISONTYPE
import com.branotor.cloud.product.MXTProduct
import androidx.test.core.app.ApplicationProvider
import com.vallero.homeserviceswebkittemplate.base.AppProcess
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ArCloudStandIn
import stubs.StandInServers

@RunWith(RobolectricTestRunner::class)
class MXTProductManagerTest {
    /**
     * Builds a wizard step whose only MAC is SOFA_LEGS; only the step type and the material-swap
     * flag change between calls.
     */
    private fun step(stepType: String, materialSwap: Boolean = false) =
        AssemblyWizardStep(DataAssemblyWizardStep(1, "P200", true, materialSwap, stepType), arrayListOf(Mac("SOFA_LEGS")), arrayListOf())

    /**
     * Builds a configuration entry; a null mac leaves the classifier null, so that entry sets no
     * MAC criterion.
     */
    private fun variant(id: String?, stepType: String?, mac: String?, comparison: COMPARISONTYPE = COMPARISONTYPE.EXACT,
                        cascade: Boolean = false) = MXTProduct().apply {
        mxtProductID = id
        this.stepType = stepType
        this.mac = mac?.let { BranotorAssemblyClassifier(name = it) }
        comparisonType = comparison
        this.cascade = cascade
    }

    @Test
    fun customComparePicksTheFirstEntryWhoseSetCriteriaAllMatchTheStep() {
        val legs = step("Legs")
        val configured = MXTProduct().apply {
            configurationData = mutableListOf(
                variant("P-ARMS", "Legs", "SOFA_ARMS"),
                variant("P-BASE", "Base", null),
                variant("P-OAK", "leg", "SOFA", COMPARISONTYPE.STARTS_WITH),
                variant("P-LATER", "Legs", "SOFA_LEGS"))
        }
        // P-ARMS fails on its MAC and P-BASE on its step type. P-OAK matches because STARTS_WITH
        // accepts "leg" for "Legs" and "SOFA" for "SOFA_LEGS", so P-LATER is never reached.
        assertEquals("P-OAK", MXTProductManager.customCompare(configured, legs, "P200").first)
        // Without configuration data, the given id comes back paired with null; when no entry
        // matches, the given id is kept as the first value.
        assertEquals(Pair("P200", null), MXTProductManager.customCompare(MXTProduct(), legs, "P200"))
        assertEquals("P200", MXTProductManager.customCompare(configured, step("Cushions"), "P200").first)
    }

    @Test
    fun cascadingAddsEachNewCascadedChildOnce() {
        val present = variant("P-OAK", "Legs", "SOFA_LEGS")
        val existing = MXTProduct().apply { configurationData = mutableListOf(present, variant("P-BLUE", "Cushions", "CUSHION")) }
        val children = mutableListOf(variant("P-PINE", "Legs", "SOFA_LEGS", cascade = true),
            variant("P-PILLOW", "Pillows", "PILLOW", cascade = true), variant("P-RUG", "Rug", "RUG"))

        // A material-swap step cascades nothing: the same product comes back, still with two
        // entries.
        assertSame(existing, MXTProductManager.cascadingOperation(children, existing, step("Legs", materialSwap = true)))
        assertEquals(2, existing.configurationData!!.size)
        // Only cascade-flagged children are appended. P-RUG is not flagged, and P-PINE has the
        // Legs step type and SOFA_LEGS MAC that P-OAK already holds, so only P-PILLOW is added.
        assertSame(existing, MXTProductManager.cascadingOperation(children, existing, step("Legs")))
        assertEquals(listOf("P-OAK", "P-BLUE", "P-PILLOW"), existing.configurationData!!.map { it.mxtProductID })
        // no product yet: a new one carries the cascaded children
        val created = MXTProductManager.cascadingOperation(children, null, step("Legs"))!!
        assertEquals(listOf("P-PINE", "P-PILLOW"), created.configurationData!!.map { it.mxtProductID })
        // With neither children nor a product, the result is null.
        assertNull(MXTProductManager.cascadingOperation(null, null, step("Legs")))
    }

    @Test
    fun aConfiguredLoadOfAProductStillDownloadingAnswersTheEarlierCallerToo() {
        val app = ApplicationProvider.getApplicationContext<WebkitApplication>()
        AppProcess.start(app)
        StandInServers.start(ArCloudStandIn())
        AppProcess.startCloud(app)
        // CDN answers are delayed 300 ms, so the second load below starts while the first download
        // is still running.
        StandInServers.get<ArCloudStandIn>().cdnDelayMillis = 300
        val plain = MXTAssetDownloader.CheckAndDownloadAssetIfNeccessary(MXTProduct().apply { mxtProductID = "P100" })!!
        // Waits until a download job for P100 is registered, so the configured call finds it in
        // progress.
        AppProcess.waitFor { MXTProductManager.DownloadJobHandlersMap.containsKey("P100") }
        MXTAssetDownloader.CheckAndDownloadAssetIfNeccessary(MXTProduct().apply {
            mxtProductID = "P100"
            configurationData = mutableListOf(variant("P200", "Legs", "SOFA_LEGS"))
        })
        // The first caller's deferred must still complete with P100 within 20 seconds.
        assertEquals("P100", (runBlocking { withTimeout(20_000) { plain.await() } } as MXTProduct).mxtProductID)
    }
}
