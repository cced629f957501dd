// Stand-in for ARCore's ArCoreApk (com.google.ar.core): the served ARCore is a JNI layer over Android-only native
// code and the AR service, which can't run on a JVM. This stand-in AR device answers `availability` (a run can set
// it; supported and installed by default); an install request first asks (INSTALL_REQUESTED), then ARCore is installed.
// Called members only.
package com.google.ar.core

import android.app.Activity
import android.content.Context

class ArCoreApk private constructor() {
    enum class Availability(val isTransient: Boolean, val isSupported: Boolean, val isUnsupported: Boolean) {
        SUPPORTED_APK_TOO_OLD(false, true, false),
        SUPPORTED_INSTALLED(false, true, false),
        SUPPORTED_NOT_INSTALLED(false, true, false),
        UNSUPPORTED_DEVICE_NOT_CAPABLE(false, false, true)
    }

    enum class InstallStatus { INSTALLED, INSTALL_REQUESTED }

    var availability = Availability.SUPPORTED_INSTALLED

    fun checkAvailability(context: Context): Availability = availability

    fun requestInstall(activity: Activity, userRequestedInstall: Boolean): InstallStatus {
        if (availability == Availability.SUPPORTED_INSTALLED) return InstallStatus.INSTALLED
        availability = Availability.SUPPORTED_INSTALLED
        return InstallStatus.INSTALL_REQUESTED
    }

    companion object {
        private val instance = ArCoreApk()

        @JvmStatic
        fun getInstance(): ArCoreApk = instance
    }
}
