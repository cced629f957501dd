package com.branotor.cloud.rendering

/**
 * Takes one capture of the GL view on its next drawn frame and hands it to a [ScreenCaptor].
 */
class MXT_GLSurfaceViewCaptureHelper(private val view: MXT_GLSurfaceView) {

    @Volatile
    private var captor: ScreenCaptor? = null

    /**
     * Any thread. The capture runs on the GL thread during the next frame.
     */
    fun getNewBackgroundImage(captor: ScreenCaptor) {
        this.captor = captor
        view.requestRender()
    }

    fun isTakingScreenCapture(): Boolean = captor != null

    /**
     * GL thread: preCapture, read the frame, postCapture with the bitmap (null when nothing could
     * be read).
     */
    fun captureBackground() {
        val current = captor ?: return
        current.preCapture()
        val bitmap = view.captureBackground()
        captor = null
        current.postCapture(bitmap)
    }
}
