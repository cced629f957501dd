/*
 * Times a reveal animation. RESETREVEAL stamps the start, REVEALPERCENT ramps from 0 to 1 over
 * REVEALDURATION milliseconds, and REVEALHEIGHT maps it onto an offset that rises from
 * -REVEALERHEIGHT to 0.
 */
package com.branotor.cloud.rendering

class MXTProductRevealer {
    companion object {

        internal var REVEALPLANEY: Float = 0f
        internal var REVEALERHEIGHT: Float = 0f
        internal var REVEALSTARTTIME: Long = 0

        internal var REVEALDURATION: Long = 500

        internal fun RESETREVEAL() {
            REVEALSTARTTIME = System.currentTimeMillis()
        }

        internal fun REVEALHEIGHT(): Float {
            return ((-1f) * (1.0f - REVEALPERCENT)) * REVEALERHEIGHT
        }

        internal val REVEALPERCENT: Float
            get() = Math.min(1f, (Math.abs(System.currentTimeMillis() - REVEALSTARTTIME)).toFloat() / REVEALDURATION)
    }
}
