// Stand-in for CameraX (androidx.camera:camera-core). CameraX is served only at 1.5.3 and up, which needs a newer
// AndroidX than this build can link, and it needs a camera; this file gives the members the app calls.
package androidx.camera.core

/** Which camera to open; this machine's one camera answers for both facings. */
class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}
