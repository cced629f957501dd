package com.branotor.cloud.rendering

import kotlin.math.roundToInt

object ParticleUtils {

    /**
     * [value] rounded to [decimals] places, e.g. round(0.456f, 2) = 0.46f.
     */
    fun round(value: Float, decimals: Int): Float {
        var factor = 1f
        repeat(decimals) { factor *= 10f }
        return (value * factor).roundToInt() / factor
    }

    /**
     * Candidate offsets in metres, from -0.5 to 0.5 in 2 × [quantity] steps.
     */
    fun randomGen(quantity: Int): List<Float> = (-quantity..quantity).map { it / (2f * quantity) }
}
