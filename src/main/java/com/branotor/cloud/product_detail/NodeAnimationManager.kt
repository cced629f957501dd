/*
 * Moves and rotates scene nodes over a set number of frames, keeping the active animators in one
 * shared list. Callers queue an animation through the public start methods, then call animateNodes
 * once per frame to step every queued animator and drop those that are done. Each animator tracks
 * translation and rotation separately and runs its finish callback once both are complete.
 * finishNodeAnimation jumps a node straight to its end state instead of stepping it.
 */
package com.branotor.cloud.product_detail

import com.branotor.cloud.rendering.MXTNode
import glm_.glm
import glm_.quat.Quat
import glm_.vec3.Vec3

object NodeAnimationManager {
    /**
     * Shared by every caller. The start methods allow one entry per node, but waitForFrames adds
     * entries without that check.
     */
    private val nodeAnimators = mutableListOf<NodeAnimator>()

    fun animateNodeInDirection(
        node: MXTNode,
        direction: Vec3,
        distance: Float,
        animationFrames: Int,
        finish: () -> Unit
    ): Boolean {
        // Passing the node's current rotation as the target keeps its rotation unchanged, so only
        // translation runs.
        return addNodeAnimator(node, true, distance, direction, node.localRotation, animationFrames, finish)
    }

    fun animateNodeToPoint(node: MXTNode, point: Vec3, animationFrames: Int, finish: () -> Unit): Boolean {
        return addNodeAnimator(node, false, 0.0f, point, node.localRotation, animationFrames, finish)
    }

    fun animateNodeToPoint(
        node: MXTNode,
        point: Vec3,
        rotation: Quat,
        animationFrames: Int,
        finish: () -> Unit
    ): Boolean {
        return addNodeAnimator(node, false, 0.0f, point, rotation, animationFrames, finish)
    }

    private fun addNodeAnimator(
        node: MXTNode,
        useEndPositionAsDirection: Boolean,
        distance: Float,
        endPosition: Vec3,
        endRotation: Quat,
        animationFrames: Int,
        finish: () -> Unit
    ): Boolean {
        // A finish callback that starts a new animation on the same node gets false here, because
        // animateNodes removes the finished animator only after its animate call returns.
        nodeAnimators.forEach {
            if (it.animatingNode == node)
                return false
        }

        val nodeAnimator = NodeAnimator(
            node,
            useEndPositionAsDirection,
            distance,
            endPosition,
            endRotation,
            animationFrames,
            finish
        )
        nodeAnimators.add(nodeAnimator)

        return true
    }

    fun animateNodes() {
        // Iterates a snapshot so removals during the loop are allowed; animators added by finish
        // callbacks start stepping on the next call.
        nodeAnimators.toTypedArray().forEach {
            it.animate()

            if (it.isFinished)
                nodeAnimators.remove(it)
        }
    }

    fun finishNodeAnimation(node: MXTNode) {
        nodeAnimators.toTypedArray().forEach {
            if (it.animatingNode == node) {
                // The finish callback is not invoked on this path; the node just takes its end
                // position and rotation.
                nodeAnimators.remove(it)
                it.skipToEnd()
            }
        }
    }

    // Uses a throwaway node so the callback fires after the given number of frames
    fun waitForFrames(animationFrames: Int, finish: () -> Unit) {
        val nodeAnimator = NodeAnimator(
            MXTNode("temp", null),
            false,
            0.0f,
            Vec3(1.0f),
            Quat(),
            animationFrames,
            finish
        )
        nodeAnimators.add(nodeAnimator)
    }

    private class NodeAnimator(
        var animatingNode: MXTNode,
        var useEndPositionAsDirection: Boolean = false,
        var distance: Float = 0.0f,
        var endPosition: Vec3 = Vec3(),
        var endRotation: Quat,
        var animationFrames: Int = 30,
        private val onFinish: () -> Unit
    ) {
        private val startPosition = animatingNode.worldPosition
        private val startRotation = animatingNode.localRotation

        private var animationComplete = false
        private var currentFrameCount = 0

        /**
         * In direction mode, endPosition is the unit direction, and each frame moves
         * distance / animationFrames along it.
         */
        private var animatingDirection = if (useEndPositionAsDirection)
            /**
             * Example: start (0,0,0), endPosition (10,0,0) in point mode gives a direction of
             * (10,0,0), which each frame covers one share of.
             */
            endPosition
        else
            endPosition - startPosition
        private var distanceTraveled = 0.0f

        private var translationComplete = false
        private var rotationComplete = false

        fun animate() {
            if (animationComplete) return

            translate()
            rotate()
            // Counting after both steps makes the first frame use a count of zero, so rotation
            // starts exactly at startRotation.
            currentFrameCount++

            if (translationComplete && rotationComplete) {
                animationComplete = true
                onFinish()
            }
        }

        val isFinished: Boolean
            get() = animationComplete

        fun rotate() {
            if (rotationComplete) return

            // Example: with 30 frames, t goes 0, 1/30, … 1; if the count-30 result is not exactly
            // endRotation, count 31 exceeds the limit and snaps to it.
            val nextRotation = Quat.lerp(
                startRotation,
                endRotation,
                currentFrameCount.toFloat() / animationFrames
            )

            if (nextRotation == endRotation || currentFrameCount > animationFrames) {
                animatingNode.localRotation = endRotation
                rotationComplete = true
            } else {
                animatingNode.localRotation = nextRotation
            }
        }

        fun skipToEnd() {
            animatingNode.worldPosition = if (useEndPositionAsDirection) {
                // In direction mode the node moves only the distance still left, measured from
                // wherever it is now.
                animatingNode.worldPosition + animatingDirection * (distance - distanceTraveled)
            } else {
                endPosition
            }
            animatingNode.localRotation = endRotation

            translationComplete = true
            rotationComplete = true
            animationComplete = true
        }

        fun translate() {
            if (translationComplete) return

            if (useEndPositionAsDirection) {
                // Example: distance 10 over 4 frames gives steps of 2.5; the first three calls
                // reach 7.5, and the fourth finds 10 not below 10 and moves the remaining 2.5.
                val translation = distance / animationFrames
                val distanceToTravel = distanceTraveled + translation

                // The last step moves the rest of the distance.
                if (distanceToTravel < distance && currentFrameCount <= animationFrames) {
                    val nextPosition = animatingNode.worldPosition + animatingDirection * translation

                    animatingNode.worldPosition = nextPosition
                    distanceTraveled = distanceToTravel
                    return
                }
                animatingNode.worldPosition = animatingNode.worldPosition + animatingDirection * (distance - distanceTraveled)
            } else {
                // Example: start 0, end 10, 5 frames: steps of 2 reach 8; on the fifth call the
                // next point's distance from the start, 10, is not below 10, so the node snaps to
                // endPosition.
                val nextPosition = animatingNode.worldPosition + animatingDirection / animationFrames
                val distanceToTraveled = glm.distance(startPosition, nextPosition)
                val distanceToEnd = glm.distance(startPosition, endPosition)

                if (distanceToTraveled < distanceToEnd && currentFrameCount <= animationFrames) {
                    animatingNode.worldPosition = nextPosition
                    return
                } else {
                    animatingNode.worldPosition = endPosition
                }
            }

            translationComplete = true
        }
    }
}
