// Stand-in for CameraX (androidx.camera:camera-core): see CameraSelector.kt for why.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/**
 * Hands camera frames to an analyzer on its executor, one at a time: with the default backpressure only the latest
 * frame is kept, and none is handed on until the analyzer closes the previous [ImageProxy].
 */
class ImageAnalysis private constructor() : UseCase() {
    /**
     * Keeps at most one waiting frame: each new frame replaces it, and a frame is handed on when
     * it arrives while idle or when the previous proxy closes, so frames that arrive during
     * analysis are dropped.
     */
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    private var latest: Frame? = null
    private var analyzing = false

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    @Synchronized
    override fun onFrame(frame: Frame) {
        latest = frame
        if (!analyzing) handOn()
    }

    @Synchronized
    override fun onStop() {
        latest = null
    }

    private fun handOn() {
        val frame = latest ?: return
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        latest = null
        analyzing = true
        val proxy = FrameProxy(frame)
        try {
            executor.execute { analyzer.analyze(proxy) }
        } catch (e: RejectedExecutionException) {
            Log.e("ImageAnalysis", "Analyzer executor rejected a frame", e)
            analyzing = false
        }
    }

    @Synchronized
    private fun closed() {
        analyzing = false
        handOn()
    }

    /** The frame as an android.media.Image in YUV_420_888: luminance in the Y plane, neutral colour in U and V. */
    private inner class FrameProxy(frame: Frame) : ImageProxy {
        private var open = true
        override val imageInfo = object : ImageInfo {
            override val rotationDegrees = 0
        }
        override val image: Image = YuvImage(frame)

        override fun close() {
            synchronized(this) {
                if (!open) return
                open = false
            }
            closed()
        }
    }

    private class YuvImage(private val frame: Frame) : Image() {
        private val planes: Array<Plane> = run {
            // The Y plane here is a weighted sum of each pixel's red, green and blue, and U and V
            // share one array filled with 128. A real camera gives its own YUV data.
            val luma = ByteArray(frame.width * frame.height) { i ->
                val p = frame.pixels[i]
                ((299 * (p shr 16 and 0xff) + 587 * (p shr 8 and 0xff) + 114 * (p and 0xff)) / 1000).toByte()
            }
            val chromaWidth = (frame.width + 1) / 2
            val chroma = ByteArray(chromaWidth * ((frame.height + 1) / 2)) { 128.toByte() }
            arrayOf(YuvPlane(luma, frame.width), YuvPlane(chroma, chromaWidth), YuvPlane(chroma, chromaWidth))
        }

        init {
            mIsImageValid = true
        }

        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = frame.width
        override fun getHeight() = frame.height
        /**
         * Timestamp and rotation are always 0 in this stub, unlike real CameraX frames.
         */
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() {}
    }

    private class YuvPlane(private val bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer()
    }

    class Builder {
        fun build() = ImageAnalysis()
    }
}
