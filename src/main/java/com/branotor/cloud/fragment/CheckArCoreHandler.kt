package com.branotor.cloud.fragment

import android.content.Context

import com.branotor.cloud.assets.MXTAssetDeepCache
import com.branotor.cloud.cdn.MXTAPIKey
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.logging.MXTLogging

internal class CheckArCoreHandler
/**
 * Callback for the ARCore availability check
 *
 * @param activityContext
 * @param completionHandler
 * @param mxtapikey
 */
internal constructor(private val completionHandler: MXTCompletionHandler<Int, Exception, Int>, private val activityContext: Context, private val mxtapikey: MXTAPIKey) : MXTCompletionHandler<Int, Exception, Int> {

    override fun OnFailure(result: Exception) {
        super.OnFailure(result)

        // The failure is logged, then passed to the caller unchanged.
        MXTLogging.WrappedLogPrintln("ARCORE CHECK FAILED " + result.message)
        completionHandler.OnFailure(result)
    }

    // Progress from the ARCore check is not forwarded to the caller.
    override fun OnProgress(progress: Int) {
        super.OnProgress(progress)

    }

    // Order matters: progress 5 is reported, the disk cache is set up and cleared, then
    // FinishInitialize starts analytics and sends 100 as success, once.
    override fun OnSuccess(result: Int) {
        super.OnSuccess(result)

        MXTLogging.WrappedLogPrintln("ARCORE CHECK SUCCESS")
        completionHandler.OnProgress(5)


        MXTAssetDeepCache.setupDiskCachingInteractions(activityContext)
        MXTAssetDeepCache.clearDiskCache()

        MXT3DCloudFragment.FinishInitialize(mxtapikey, completionHandler)
    }
}
