// Stand-in for CameraX (androidx.camera:camera-core): see CameraSelector.kt for why.
package androidx.camera.core

import android.media.Image

/** A frame handed to an [ImageAnalysis.Analyzer]; the next frame comes only after [close]. */
interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    override fun close()
}

interface ImageInfo {
    val rotationDegrees: Int
}
