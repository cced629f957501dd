/*
 * Checks whether ARCore can run on the device and asks for its installation, recording the outcome
 * in shared companion-object state. CheckARCoreAvailable polls the availability check, re-posting
 * itself every 200 ms while the answer is transient, then sets mARCoreVerified and calls the
 * handler exactly once. isARCoreInstalled asks ArCoreApk to install ARCore and reports true only
 * when it is already installed.
 */
package com.branotor.cloud.arcore

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.extensions.MXT_ARCOREVALIDATE
import com.branotor.cloud.interfaces.MXTCompletionHandler

class ARCoreManager {

    companion object
    {
        var mARCoreVerified: MXT_ARCOREVALIDATE = MXT_ARCOREVALIDATE.UNKNOWN
        var mARCoreFirstInstallCheck: Boolean = true
        var mARCoreCheckResume: Boolean = false

        fun CheckARCoreAvailable(context: Context,
            mxtapikey: MXTAPIKey,
            completionHandler: MXTCompletionHandler<Int, Exception, Int>) {

            // Any status that is neither transient nor unsupported, including
            // supported-but-not-installed, falls to the validated branch below.
            val availability:ArCoreApk.Availability = ArCoreApk.getInstance().checkAvailability(context)
            if (availability.isTransient) {
            // Re-query at 200ms intervals.
            Handler().postDelayed({
                CheckARCoreAvailable(context, mxtapikey, completionHandler)
            }, 200)
        }
            else if (availability.isUnsupported)
            {
                mARCoreVerified = MXT_ARCOREVALIDATE.ERRORVALIDATING

                completionHandler.OnFailure(Exception("AR Core is not supported"))
            }
            else
            {
                mARCoreVerified = MXT_ARCOREVALIDATE.VALIDATED
                completionHandler.OnSuccess(100)
            }
        }

        fun isARCoreInstalled(context: Activity, userRequestedInstall: Boolean): Boolean {

            try
            {
                // INSTALL_REQUESTED, returned when the install flow is started, yields false, as
                // does a user declining.
                if (ArCoreApk.getInstance().requestInstall(
                        context, userRequestedInstall) == ArCoreApk.InstallStatus.INSTALLED) {
                    return true
                }
            }
            catch (e: UnavailableUserDeclinedInstallationException) {

                return false
            }

            return false
        }
    }
}
