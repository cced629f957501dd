/*
 * Coroutine exception handler for the 3D cloud fragment that passes uncaught coroutine exceptions
 * to the SDK error logger.
 */
package com.branotor.cloud.fragment

import com.branotor.cloud.logging.MXTLogging
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/*
  * Exception Handler for 3DCloudFragment Coroutines
  *
  * */
internal class MXT3DCloudFragmentExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Prints only when MXTLogging.ALLOWLOGGING is true; otherwise the exception is dropped
        // without output.
        MXTLogging.WrappedErrorLogPrintln("MXT3DCloudFragment - Coroutine Exception - $exception")
    }
}
