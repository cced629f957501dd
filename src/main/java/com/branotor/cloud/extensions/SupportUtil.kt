/*
 * Probes the device's capabilities and handles camera permission. GetSupportedGL sets up a
 * temporary EGL display, a 64x64 pbuffer surface and an OpenGL ES 3 context. It reads one GLES 3.0
 * limit and tears these objects down before it returns. GetSupportSensors checks that three motion
 * sensors are present. The camera helpers only check whether camera access is granted or request
 * it.
 */
package com.branotor.cloud.extensions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.GLES30
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object SupportUtil {
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    fun GetSupportedGL(): Boolean {
        /*
         * Check for OpenGL ES support using EGL 1.4 by creating a pbuffer surface and context
         * and querying the maximum number of fragment uniform vectors.
         */
        val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val config = arrayOfNulls<EGLConfig>(1)
        val version = IntArray(2)

        // This fills version[0] and version[1] with the EGL major and minor version.
        EGL14.eglInitialize(display, version, 0, version, 1)

        val configAttrib = intArrayOf(
            EGL14.EGL_COLOR_BUFFER_TYPE,
            EGL14.EGL_RGB_BUFFER,
            EGL14.EGL_LEVEL,
            0,
            EGL14.EGL_RENDERABLE_TYPE,
            EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE,
            EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )

        val numConfigs = IntArray(1)
        // Only one matching config is requested, and it is stored in config[0].
        EGL14.eglChooseConfig(display, configAttrib, 0, config, 0, 1, numConfigs, 0)
        // If no config has an ES2-renderable pbuffer, the surface and context are never created
        // and the check fails.
        var isGL30Supported = numConfigs[0] != 0
        if (isGL30Supported) {
            val surf = EGL14.eglCreatePbufferSurface(
                display,
                config[0],
                intArrayOf(EGL14.EGL_WIDTH, 64, EGL14.EGL_HEIGHT, 64, EGL14.EGL_NONE),
                0
            )

            // This asks for a client version 3 context, and the code below treats a null result as
            // unsupported.
            val context: EGLContext? = EGL14.eglCreateContext(
                display,
                config[0],
                EGL14.EGL_NO_CONTEXT,
                intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE),
                0
            )
            if (context != null) {
                // The context must be current on this thread before glGetIntegerv can query its
                // limits.
                EGL14.eglMakeCurrent(display, surf, surf, context)
                val maxFragmentUniformVectors = IntArray(1)
                GLES30.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, maxFragmentUniformVectors, 0)
                // The context is unbound first, so that it is not left current on this thread when
                // it is destroyed.
                EGL14.eglMakeCurrent(
                    display,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT
                )
                EGL14.eglDestroyContext(display, context)
                // The device needs more than 224 fragment uniform vectors, so a device that
                // reports 224 fails and one that reports 256 passes.
                isGL30Supported = maxFragmentUniformVectors[0] > 224
            } else {
                isGL30Supported = false
            }
            EGL14.eglDestroySurface(display, surf)
        }
        // The display is terminated on every path, including when no config was found.
        EGL14.eglTerminate(display)


        return isGL30Supported

    }

    fun hasCameraPermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission(fragment: Fragment) {
        // The result is delivered to the fragment's permission callback with request code 13560.
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), 13560)
    }

    fun GetSupportSensors(context: Context): Boolean {
        val senmanager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // All three sensors are required, so if any one is missing the method returns false.
        return senmanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null &&
                senmanager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null &&
                senmanager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null
    }
}
