package com.branotor.cloud.fragment

import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class InitializeFailureHandler
/**
 * Exception for if manifest is not retrieved successfully
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<Int, Exception, Int>) : Function0<Unit> {

    // Initialization state is reset first, then the caller gets the failure.
    override fun invoke() {
        MXT3DCloudFragment.ResetInitialize()
        completionHandler.OnFailure(Exception("Failed to retrieve manifest"))
    }
}
