package com.branotor.cloud.extensions

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20

/**
 * The phone's GPU as `SupportUtil.GetSupportedGL` queries it (registered for every test in robolectric.properties).
 * Robolectric's EGL14 makes the ES 3 context, but `glGetIntegerv` is a no-op native there, so the device would report
 * no fragment uniform vectors; an OpenGL ES 3.0 phone reports at least 224, typically 256 (its other limits stay 0).
 */
@Implements(GLES20::class)
class ShadowGpu : ShadowGLES20() {
    companion object {
        @JvmStatic
        @Implementation
        protected fun glGetIntegerv(pname: Int, params: IntArray, offset: Int) {
            if (pname == GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS) params[offset] = 256
        }
    }
}
