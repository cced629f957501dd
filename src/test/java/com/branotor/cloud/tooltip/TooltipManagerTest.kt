/*
 * Checks the placement tooltips in a running AR visualizer. The tap-to-place view exists until a
 * placement is confirmed and is then removed. The more-options label then stands over the sofa,
 * centred at x 540 and within the top 960 px, and is removed after the main looper idles five
 * seconds.
 */
package com.branotor.cloud.tooltip

import android.os.Looper
import android.view.View
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.visualizer.ArVisualizer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TooltipManagerTest {
    @Test
    fun tapToPlaceShowsUntilPlacedThenTheMoreOptionsLabelFollowsTheSofaForFiveSeconds() {
        val ar = ArVisualizer()
        ar.await { ar.activity.findViewById<View>(R.id.tapToPlaceTooltip) }
        ar.confirmPlacement()
        assertNull(ar.activity.findViewById<View>(R.id.tapToPlaceTooltip))

        // the sofa has variants; its label stands over the sofa's middle, in the middle of the screen
        val label = ar.await { ar.activity.findViewById<View>(R.id.tapForMoreTooltip) }
        // x stays 0 until the label has been positioned over the sofa, so the check waits for a
        // nonzero value.
        ar.await { label.x.takeIf { it != 0f } }
        // x plus half the width is the label's horizontal centre, allowed 1 px off 540.
        assertEquals(540f, label.x + label.width / 2f, 1f)
        assertEquals(true, label.y in 0f..960f)
        // Idling the main looper for five seconds runs the delayed removal without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(ar.activity.findViewById<View>(R.id.tapForMoreTooltip))
        ar.close()
    }
}
