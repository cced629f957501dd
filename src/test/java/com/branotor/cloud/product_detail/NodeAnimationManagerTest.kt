/*
 * Steps NodeAnimationManager.animateNodes by hand to check that a lift and an ExitDropNode carry a
 * node the full distance.
 */
package com.branotor.cloud.product_detail

import com.branotor.cloud.rendering.MXTNode
import glm_.vec3.Vec3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NodeAnimationManagerTest {
    @Test
    fun aLiftAndAnExitDropMoveTheWholeDistance() {
        val node = MXTNode("sofa", null)
        var lifted = false
        NodeAnimationManager.animateNodeInDirection(node, Vec3(0f, 1f, 0f), 0.25f, 30) { lifted = true }
        // 35 steps are enough for the lift to finish and run its callback.
        repeat(35) { NodeAnimationManager.animateNodes() }
        assertTrue(lifted)
        assertEquals(0.25f, node.worldPosition.y, 1e-5f)

        // a drop from higher than 1 m, as when a product leaves the detail view
        ExitDropNode(node, 2f).invoke()
        repeat(35) { NodeAnimationManager.animateNodes() }
        // Starting at 0.25, a drop of 2 ends at -1.75.
        assertEquals(-1.75f, node.worldPosition.y, 1e-5f)
    }
}
