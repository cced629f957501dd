package com.vallero.homeserviceswebkittemplate.shared.qrcode

import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Points the camera stand-in at a PNG showing a QR code of [text], made here with ZXing. */
fun showCameraQrCode(text: String) {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
        image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    }
    val file = File.createTempFile("qrcode", ".png").apply { deleteOnExit() }
    ImageIO.write(image, "png", file)
    System.setProperty("camera.image", file.path)
}

/** Lets camera frames, the analysis thread and main-thread callbacks run until [done], for at most 20 s. */
fun runCameraUntil(done: () -> Boolean) {
    val end = System.nanoTime() + Duration.ofSeconds(20).toNanos()
    while (!done()) {
        check(System.nanoTime() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
