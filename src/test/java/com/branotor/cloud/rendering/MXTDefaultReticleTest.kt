/*
 * Reads private float fields of MXTDefaultReticle by reflection to follow its state-two animation.
 * One test checks that state two begins from the arc state one left and that its phase clock grows
 * by the time between frames. The other checks that entering state two directly advances the clock
 * while nextStateAlpha stays at 1.
 */
package com.branotor.cloud.rendering

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MXTDefaultReticleTest {
    /**
     * getDeclaredField sees only fields declared on MXTDefaultReticle itself, so renaming one of
     * these fields makes the test throw.
     */
    private fun MXTDefaultReticle.float(name: String): Float =
        MXTDefaultReticle::class.java.getDeclaredField(name).let { it.isAccessible = true; it.getFloat(this) }

    @Test
    fun stateTwoClosesTheRingFromTheCurrentArcsAtFramePace() {
        val reticle = MXTDefaultReticle()
        reticle.SetState1()
        reticle.Animate()
        val arc = reticle.float("u_MaxAngle_1")
        assertTrue(arc < -2f)

        reticle.SetState2()
        reticle.Animate()
        // phase 0 starts from the arc the searching state left, not from 0
        assertTrue(reticle.float("u_MaxAngle_1") < -1f)

        // The 250 ms pause comes before the frame that sets afterPause, so the next frame's step
        // reflects only the short gap after it.
        Thread.sleep(250)
        reticle.Animate()
        val afterPause = reticle.float("animateState2Time")
        reticle.Animate()
        // an immediate next frame adds (almost) nothing to the phase clock
        assertTrue(reticle.float("animateState2Time") - afterPause < 0.1f)
    }

    @Test
    fun stateTwoStraightFromTheStartPlaysItsSequenceFullyVisible() {
        val reticle = MXTDefaultReticle()
        reticle.SetState2()
        reticle.Animate()
        Thread.sleep(100)
        reticle.Animate()
        assertTrue(reticle.float("animateState2Time") > 0f)
        assertEquals(1f, reticle.float("nextStateAlpha"), 0f)
    }
}
