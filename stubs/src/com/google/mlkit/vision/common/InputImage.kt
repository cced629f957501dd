// Stand-in for ML Kit (com.google.mlkit:barcode-scanning). The served library decodes in native code that cannot run on
// a JVM; this stand-in keeps the members the app calls and decodes with ZXing (com.google.zxing:core).
package com.google.mlkit.vision.common

import android.media.Image

/** A picture to scan: its luminance, one byte per pixel, row after row. */
class InputImage private constructor(
    val luminance: ByteArray, val width: Int, val height: Int, val rotationDegrees: Int
) {
    companion object {
        /** Reads the Y plane of a YUV_420_888 camera image. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val luminance = ByteArray(image.width * image.height)
            for (row in 0 until image.height) {
                for (column in 0 until image.width) {
                    luminance[row * image.width + column] =
                        buffer.get(row * plane.rowStride + column * plane.pixelStride)
                }
            }
            return InputImage(luminance, image.width, image.height, rotationDegrees)
        }
    }
}
