// Stand-in for CameraX (androidx.camera:camera-core): see CameraSelector.kt for why.
package androidx.camera.core

import android.graphics.Bitmap

/** A use case bound to the camera; the camera hands each captured frame to every bound use case. */
abstract class UseCase {
    internal abstract fun onFrame(frame: Frame)
    internal open fun onStop() {}
}

/** One captured picture: ARGB pixels, as the camera saw it. */
class Frame(val bitmap: Bitmap, val pixels: IntArray, val width: Int, val height: Int)
