// Stand-in for ARCore's ArCoreApk (com.google.ar.core): the served ARCore is a JNI layer over Android-only native
// code and the AR service, which can't run on a JVM. On this stand-in AR device ARCore is supported and installed.
// Called members only.
package com.google.ar.core

import android.app.Activity
import android.content.Context

class ArCoreApk private constructor() {
    enum class Availability(val isTransient: Boolean, val isSupported: Boolean, val isUnsupported: Boolean) {
        SUPPORTED_APK_TOO_OLD(false, true, false),
        SUPPORTED_INSTALLED(false, true, false),
        SUPPORTED_NOT_INSTALLED(false, true, false)
    }

    enum class InstallStatus { INSTALLED }

    fun checkAvailability(context: Context): Availability = Availability.SUPPORTED_INSTALLED

    fun requestInstall(activity: Activity, userRequestedInstall: Boolean): InstallStatus = InstallStatus.INSTALLED

    companion object {
        private val instance = ArCoreApk()

        @JvmStatic
        fun getInstance(): ArCoreApk = instance
    }
}
