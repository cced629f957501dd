// Stand-in for CameraX (androidx.camera:camera-lifecycle). CameraX is served only at 1.5.3 and up, which needs a newer
// AndroidX than this build can link, and it needs a camera. This one camera films the image file that the system
// property "camera.image" names (any format javax.imageio reads): while the bound lifecycle is started it reads that
// picture every 100 ms and hands it to the bound use cases as a frame; without the property the camera shows nothing.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.Frame
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import javax.imageio.ImageIO

class ProcessCameraProvider private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val bindings = mutableListOf<Binding>()

    /** Binds the use cases to the owner's lifecycle: frames flow while it is started; it ends them when destroyed. */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) {
        val binding = Binding(owner, useCases.toList())
        bindings.add(binding)
        owner.lifecycle.addObserver(binding)
    }

    fun unbindAll() {
        bindings.toList().forEach { it.unbind() }
    }

    private inner class Binding(val owner: LifecycleOwner, val useCases: List<UseCase>) : LifecycleEventObserver,
        Runnable {
        private var started = false

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> {
                    started = true
                    run()
                }
                Lifecycle.Event.ON_STOP -> stop()
                Lifecycle.Event.ON_DESTROY -> unbind()
                else -> {}
            }
        }

        override fun run() {
            if (!started) return
            capture()?.let { frame -> useCases.forEach { it.onFrame(frame) } }
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }

        fun stop() {
            started = false
            handler.removeCallbacks(this)
            useCases.forEach { it.onStop() }
        }

        fun unbind() {
            stop()
            owner.lifecycle.removeObserver(this)
            bindings.remove(this)
        }
    }

    companion object {
        const val IMAGE_PROPERTY = "camera.image"
        private const val FRAME_INTERVAL_MS = 100L
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { it.set(instance) }

        private fun capture(): Frame? {
            val path = System.getProperty(IMAGE_PROPERTY) ?: return null
            val image = ImageIO.read(File(path))
            if (image == null) {
                Log.e("ProcessCameraProvider", "Camera image $path could not be read")
                return null
            }
            val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            val bitmap = Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
            return Frame(bitmap, pixels, image.width, image.height)
        }
    }
}
