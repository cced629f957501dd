/*
 * Passes camera frames to the ML Kit barcode scanner and sends every decoded value to the listener
 * given to the constructor. The frame stays open while the scan runs and is closed once the scan
 * finishes. Until a frame is closed, CameraX sends no further frames.
 */
package com.vallero.homeserviceswebkittemplate.shared.qrcode

import android.annotation.SuppressLint
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

/**
 * Analyzes the frames passed in from the camera and passes any detected barcode values to the listener
 */
class QRCodeAnalyzer(private val barcodeListener: (code: String) -> Unit) : ImageAnalysis.Analyzer {
    /**
     * One scanner client with default options, reused for every frame.
     */
    private val scanner: BarcodeScanner = BarcodeScanning.getClient()
    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // Only frames that carry a media image are scanned, with their rotation passed along so
        // that codes are read upright.
        imageProxy.image?.let { image ->
            val inputImage = InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            // process runs asynchronously, and the complete listener fires after either success or
            // failure, so the frame is closed only after ML Kit has finished reading it.
            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    barcodes.forEach {
                        // Runs once per barcode, so one frame showing two codes calls the listener
                        // twice.
                        barcodeListener(it.rawValue ?: "")
                    }
                }
                .addOnFailureListener {
                    Log.e("Analyze", "Error", it)
                }
                .addOnCompleteListener { imageProxy.close() }
        }
    }

}
