package com.branotor.cloud.rendering

import com.branotor.cloud.fragment.MXT3DCloudFragment
import glm_.vec3.Vec3

/**
 * Lets the reticle and newly placed products land on top of placed products that offer a
 * composable surface. One instance, made by the fragment when its GL view is created.
 */
class ReticleHelper(internal val fragment: MXT3DCloudFragment, internal val view: MXT_GLSurfaceView) {

    init {
        instance = this
    }

    companion object {
        internal var instance: ReticleHelper? = null

        fun clearInstance() {
            instance = null
        }

        /**
         * A copy of [point], raised to the highest composable surface of a placed product whose
         * outline contains its x and z and that lies above it.
         */
        fun jumpPoint(point: Vec3): Vec3 {
            val result = Vec3(point)
            val helper = instance ?: return result
            helper.view.baseNode.getAllChildProductNodes().forEach { node ->
                if (node.isAPotentialParentNode()) {
                    node.getComposableSurfacePlanes().forEach { surface ->
                        val top = surface.getCenter().y
                        if (top > result.y && helper.fragment.containsPoint(surface.getWorldPoints(), point)) {
                            result.y = top
                        }
                    }
                }
            }
            return result
        }

        /**
         * Re-parents [node] onto the support below it, as the fragment does for moved products.
         */
        fun jumpNodePlane(node: MXTNode) {
            instance?.fragment?.UpdateProductNodePlane(node)
        }
    }
}
