package com.branotor.cloud.rendering

import glm_.glm
import glm_.quat.Quat
import glm_.vec2.Vec2
import glm_.vec3.Vec3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MXTBoundingBoxTest {
    // A 2 x 1 x 1 box whose centre sits 0.5 m off the model's origin, placed at (2, 0, -3) and
    // turned 90 degrees about y: mirrored x, then turned, its long side runs along z from -3.5 to -1.5.
    private val box = MXTBoundingBox(Vec3(0.5f, 0.5f, 0f), Vec3(2f, 1f, 1f))
    private val position = Vec3(2f, 0f, -3f)
    private val rotation = Quat.angleAxis(glm.radians(90f), Vec3(0, 1, 0))

    private fun closestHit(origin: Vec3, direction: Vec3): Float? {
        var closest: Float? = null
        for (i in 0 until 12) {
            val t = box.GetTransformedTriangle(i, position, rotation, Vec3(1))
            val d = glmhelper().intersectRayTriangle(origin, direction, t[0], t[1], t[2], Vec2(1)) ?: continue
            if (closest == null || d < closest) closest = d
        }
        return closest
    }

    @Test
    fun rayHitsTheNearFaceOfTheMovedTurnedBox() {
        assertEquals(1.5f, closestHit(Vec3(2f, 0.5f, 0f), Vec3(0, 0, -1))!!, 1e-4f)
        // from the side: x half-width 0.5 after the turn
        assertEquals(1.5f, closestHit(Vec3(0f, 0.5f, -2.5f), Vec3(1, 0, 0))!!, 1e-4f)
    }

    @Test
    fun rayBesideOrAboveTheBoxMisses() {
        assertNull(closestHit(Vec3(2.6f, 0.5f, 0f), Vec3(0, 0, -1)))
        assertNull(closestHit(Vec3(2f, 1.1f, 0f), Vec3(0, 0, -1)))
    }
}
