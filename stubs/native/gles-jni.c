/*
 * Stand-in for the phone's GL driver bindings behind javax.microedition.khronos.egl (Android's EGL10 and GL10,
 * com.google.android.gles_jni.EGLImpl and GLImpl, whose natives live in Android's libandroid_runtime and the GPU
 * driver, neither of which exists on a JVM). Tests load it (System.loadLibrary("gles-jni")) where the app reads a
 * frame on its GL thread (MXT_GLSurfaceView.captureBackground): a context is current and the frame read back is
 * empty, as Robolectric's GPU draws nothing. Only the natives that path calls; built with the machine's gcc.
 */
void Java_com_google_android_gles_1jni_EGLImpl__1nativeClassInit(void *env, void *cls) {}

long long Java_com_google_android_gles_1jni_EGLImpl__1eglGetCurrentContext(void *env, void *self) { return 1; }

void Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(void *env, void *cls) {}

void Java_com_google_android_gles_1jni_GLImpl_glReadPixels(void *env, void *self, int x, int y, int width, int height,
    int format, int type, void *pixels) {}
