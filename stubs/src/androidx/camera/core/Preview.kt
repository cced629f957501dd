// Stand-in for CameraX (androidx.camera:camera-core): see CameraSelector.kt for why.
package androidx.camera.core

import android.graphics.Bitmap

/** Shows the camera picture on the surface that [setSurfaceProvider] names. */
class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    fun interface SurfaceProvider {
        fun onFrame(picture: Bitmap)
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    override fun onFrame(frame: Frame) {
        surfaceProvider?.onFrame(frame.bitmap)
    }

    class Builder {
        fun build() = Preview()
    }
}
