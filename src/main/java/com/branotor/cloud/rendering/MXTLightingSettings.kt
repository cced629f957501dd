/*
 * Holds one shared set of light color, direction and diffuse and specular intensity in the
 * companion, which SetLightingSettings overwrites from an instance's values.
 */
package com.branotor.cloud.rendering

import glm_.vec3.Vec3

/**
 * MXTLightingSettings
 * This class has all the variables responsible for lighting.
 */

class MXTLightingSettings {
    companion object {
        internal var v_lightColor = Vec3(0.95f, 0.95f, 0.95f)
        internal var v_lightDirection = Vec3(-0.39539, -0.95346, -0.48604)
        internal var v_lightDiffuseIntensity = 1.0f
        internal var v_lightSpecularIntensity = 1.0f

        /**
         * Assigns the instance's Vec3 references, not copies, so later in-place changes to those
         * vectors also show in the shared values.
         */
        fun SetLightingSettings(settings : MXTLightingSettings)
        {
            v_lightColor = settings.lightColor
            v_lightDirection = settings.lightDirection
            v_lightDiffuseIntensity = settings.lightDiffuseIntensity
            v_lightSpecularIntensity = settings.lightSpecularIntensity
        }
    }

    var lightColor = Vec3(0.95f, 0.95f, 0.95f)
    var lightDirection = Vec3(-0.39539, -0.95346, -0.48604)
    var lightDiffuseIntensity = 1.0f
    var lightSpecularIntensity = 1.0f
}
