/*
 * Checks glmhelper's ray-plane intersection against a floor 1.2 m below the origin: a ray pitched
 * 30 degrees down gives its distance, and level or rising rays give null.
 */
package com.branotor.cloud.rendering

import glm_.vec3.Vec3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.math.cos
import kotlin.math.sin

class glmhelperTest {
    /**
     * For a horizontal plane only the point's y matters; its x and z just place it on the plane.
     */
    private val floorCenter = Vec3(0f, -1.2f, -1f)
    private val up = Vec3(0, 1, 0)

    @Test
    fun cameraRayPitchedDownMeetsTheFloorAtItsDistance() {
        val pitch = Math.toRadians(30.0)
        val down = Vec3(0f, -sin(pitch).toFloat(), -cos(pitch).toFloat())
        val distance = glmhelper().intersectRayPlane(Vec3(), down, floorCenter, up)!!
        // The ray drops sin 30° = 0.5 per unit, so it reaches the floor after 1.2 / 0.5 = 2.4
        // units, having gone forward 2.4 · cos 30° ≈ 2.0785.
        assertEquals(2.4f, distance, 1e-4f)
        val hit = down * distance
        assertEquals(-1.2f, hit.y, 1e-4f)
        assertEquals(-2.0785f, hit.z, 1e-3f)
    }

    @Test
    fun raysLevelWithOrRisingFromTheFloorMissIt() {
        assertNull(glmhelper().intersectRayPlane(Vec3(), Vec3(0, 0, -1), floorCenter, up))
        assertNull(glmhelper().intersectRayPlane(Vec3(), Vec3(0f, 0.5f, -1f).normalize(), floorCenter, up))
    }
}
