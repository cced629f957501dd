/*
 * Checks that starting the AR visualizer shows a scanning guidance dialog over a foreground image
 * layout whose blur particle view is hidden. Once the floor is tracked, the dialog closes and the
 * layout is removed from the activity.
 */
package com.branotor.cloud.views

import android.view.View
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanningGuidanceTest {
    @Test
    fun guidanceShowsAtArStartOverTheCameraUntilTheFloorIsFound() {
        val ar = ArVisualizer()
        // Taken right after the visualizer is built, the latest dialog is the guidance shown at
        // start.
        val guidance = ShadowDialog.getLatestDialog()
        assertTrue(guidance.isShowing)
        val foreground = ar.activity.findViewById<View>(R.id.foregroundImageLayout)
        assertNotNull(foreground)
        assertEquals(View.GONE, foreground.findViewById<View>(R.id.blurParticleView).visibility)

        // the floor is found on the first tracking frames
        ar.await { (!guidance.isShowing).takeIf { it } }
        // A null lookup shows the layout was detached from the activity, not just hidden.
        assertNull(ar.activity.findViewById<View>(R.id.foregroundImageLayout))
        ar.close()
    }
}
