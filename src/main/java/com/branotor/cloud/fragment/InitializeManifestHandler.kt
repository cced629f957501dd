/*
 * Runs after the manifest is fetched: copies the discovered app and client IDs onto the fragment's
 * shared API key, then checks device support. If the device is supported, it loads the default
 * shaders and starts the ARCore check with a CheckArCoreHandler that wraps the same caller
 * handler. Each failure goes to the caller's OnFailure.
 */
package com.branotor.cloud.fragment

import android.content.Context

import com.branotor.cloud.arcore.ARCoreManager
import com.branotor.cloud.assets.MXTManifestManager
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.dto.Manifest
import com.branotor.cloud.extensions.MXT_DEVICESUPPORT
import com.branotor.cloud.extensions.SupportUtil
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging
import com.branotor.cloud.rendering.MXTShader

internal class InitializeManifestHandler
/**
 * Gets passed manifest and initiializes Ar core
 *
 * @param activityContext
 * @param completionHandler
 * @param mxtapikey
 */
(private val activityContext: Context, private val completionHandler: MXTCompletionHandler<Int, Exception, Int>, private val mxtapikey: MXTAPIKey) : Function1<Manifest, Unit> {

    override fun invoke(manifestData: Manifest) {
        // Each ID is copied only when the discover data holds it, so a missing one keeps the key's
        // earlier value; a null mxt_apikey skips the write.
        var temp = MXTManifestManager._discover?.appId
        if (temp != null) {
            MXT3DCloudFragment.mxt_apikey?.ClientAppID = temp
        }
        temp = MXTManifestManager._discover?.clientId
        if (temp != null) {
            MXT3DCloudFragment.mxt_apikey?.ClientID = temp
        }

        MXTLogging.WrappedLogPrintln("Reset Initialize")
        //Get device support met/not supported
        if ((MXT3DCloudFragment.mDeviceSupport != MXT_DEVICESUPPORT.UNSUPPORTED) && (SupportUtil.GetSupportedGL()) && SupportUtil.GetSupportSensors(activityContext)) {
            // Reached only when the device was not already marked UNSUPPORTED and both the GL and
            // sensor checks pass; nothing here ever clears an UNSUPPORTED mark.
            MXT3DCloudFragment.mDeviceSupport = MXT_DEVICESUPPORT.SUPPORTED
            completionHandler.OnProgress(0)

            if (!MXTShader.LoadDefaultShaderSource(activityContext)) {
                completionHandler.OnFailure(Exception("Shader load error"))
                return
            }

            ARCoreManager.CheckARCoreAvailable(activityContext, mxtapikey, CheckArCoreHandler(completionHandler, activityContext, mxtapikey))

        } else {
            MXT3DCloudFragment.mDeviceSupport = MXT_DEVICESUPPORT.UNSUPPORTED
            completionHandler.OnFailure(Exception("Initialize failure , mxt device not supported"))
        }
    }
}
