// Stand-in for CameraX (androidx.camera:camera-view): see androidx/camera/lifecycle/ProcessCameraProvider.kt for why.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

/** Shows the camera picture that a bound [Preview] hands to [surfaceProvider], filling the view. */
class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val pictureView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(pictureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val surfaceProvider = Preview.SurfaceProvider { picture -> pictureView.setImageBitmap(picture) }
}
