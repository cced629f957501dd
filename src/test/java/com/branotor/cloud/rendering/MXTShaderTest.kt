/*
 * Loads the shipped shader sources through the application context and checks that MXTShader keeps
 * one program per set of variant tags. Asking again for the same tags returns the same nonzero
 * handle, and a different set gives another handle. After ClearMXTShaderMaps, both the variant
 * lookup and the error shader lookup return 0.
 */
package com.branotor.cloud.rendering

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MXTShaderTest {
    @Test
    fun buildsOneProgramPerTagSetFromTheShippedSources() {
        assertTrue(MXTShader.LoadDefaultShaderSource(ApplicationProvider.getApplicationContext()))
        val albedo = MXTShader.CreateStandardShaderVariant(mutableSetOf("_ALBEDO_MAP"))
        assertNotEquals(0, albedo)
        // Each call passes a new set instance, and Kotlin sets compare by content, so equal tag
        // sets reach the same cached handle.
        assertEquals(albedo, MXTShader.CreateStandardShaderVariant(mutableSetOf("_ALBEDO_MAP")))
        assertEquals(albedo, MXTShader.GetStandardShaderVariantHandle(mutableSetOf("_ALBEDO_MAP")))
        assertNotEquals(albedo, MXTShader.CreateStandardShaderVariant(mutableSetOf("_ALBEDO_MAP", "_NORMAL_MAP")))
        assertNotEquals(0, MXTShader.CreateDefaultErrorShader())

        MXTShader.ClearMXTShaderMaps()
        assertEquals(0, MXTShader.GetStandardShaderVariantHandle(mutableSetOf("_ALBEDO_MAP")))
        assertEquals(0, MXTShader.GetDefaultErrorShaderHandle())
    }
}
