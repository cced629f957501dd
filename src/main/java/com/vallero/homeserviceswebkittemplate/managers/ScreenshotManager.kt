/*
 * Keeps one captured bitmap and the PNG written from it. capture reads the AR frame on the GL
 * thread, then, on the UI thread, stores the bitmap and opens ScreenshotActivity, which reads it
 * through getBitmap. shareScreenshot writes the bitmap to the cache and opens a share chooser, and
 * deleteScreenshot drops both. A null or non-MXT view, or a capture that returns null, leaves the
 * previous bitmap in place.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Build
import androidx.core.content.FileProvider
import com.branotor.cloud.rendering.MXT_GLSurfaceView
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.receivers.ScreenshotShareReceiver
import com.vallero.homeserviceswebkittemplate.visualizer.ScreenshotActivity
import java.io.File

/**
 * Snap and share: captures the AR view, previews it in ScreenshotActivity and shares it as a PNG.
 */
object ScreenshotManager {
    private var bitmap: Bitmap? = null
    private var file: File? = null

    /**
     * The frame is read on the GL thread, where the view's EGL context is current.
     */
    fun capture(arView: GLSurfaceView?) {
        val view = arView as? MXT_GLSurfaceView ?: return
        view.queueEvent {
            val captured = view.captureBackground() ?: return@queueEvent
            // post moves back to the UI thread, where the bitmap is stored and the activity is
            // started.
            view.post {
                bitmap = captured
                view.context.startActivity(Intent(view.context, ScreenshotActivity::class.java))
            }
        }
    }

    fun getBitmap(): Bitmap? = bitmap

    fun shareScreenshot() {
        val activity = WebkitApplication.getInstance().currentActivity ?: return
        val image = bitmap ?: return
        // The file name never changes, so each share overwrites the previous PNG.
        val png = File(File(activity.cacheDir, "screenshots").apply { mkdirs() }, "screenshot.png")
        png.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file = png

        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". The read-grant flag below lets the receiving app open this content URI.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", png)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chosen app reaches ScreenshotShareReceiver, which logs the share.
        val chosen = PendingIntent.getBroadcast(
            activity,
            0,
            Intent(activity, ScreenshotShareReceiver::class.java),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        activity.startActivity(Intent.createChooser(intent, "Share To:", chosen.intentSender))
    }

    fun deleteScreenshot() {
        bitmap = null
        file?.delete()
        file = null
    }
}
