/*
 * Animates the given node downward along negative y by height over 30 frames, then runs
 * ExitDropShadowDone.
 */
package com.branotor.cloud.product_detail

import com.branotor.cloud.rendering.MXTNode
import glm_.vec3.Vec3

internal class ExitDropNode(private val node: MXTNode, private val height: Float): () -> Unit {
    override fun invoke() {
        NodeAnimationManager.animateNodeInDirection(node, Vec3(0, -1, 0), height, 30, ExitDropShadowDone)
    }
}
