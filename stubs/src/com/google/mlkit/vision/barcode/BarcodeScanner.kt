// Stand-in for ML Kit (com.google.mlkit:barcode-scanning): see com/google/mlkit/vision/common/InputImage.kt for why.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException

/** Finds the barcodes in an image; the task's listeners run on the main thread. */
class BarcodeScanner internal constructor() {
    /**
     * Unlike ML Kit, which applies the image's rotationDegrees and detects in the background, this
     * stub ignores the rotation and decodes at once on the calling thread.
     */
    fun process(image: InputImage): Task<List<Barcode>> {
        val source = PlanarYUVLuminanceSource(
            image.luminance, image.width, image.height, 0, 0, image.width, image.height, false
        )
        return try {
            val results = GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)))
            Tasks.forResult(results.map { Barcode(it.text) })
        } catch (e: NotFoundException) {
            Tasks.forResult(emptyList())
        }
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient() = BarcodeScanner()
}
