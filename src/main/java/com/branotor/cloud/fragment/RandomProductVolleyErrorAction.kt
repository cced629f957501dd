/*
 * Reports a Volley error as a handler failure by wrapping its message in a plain Exception; a null
 * message yields an Exception without one.
 */
package com.branotor.cloud.fragment

import com.android.volley.VolleyError
import com.branotor.cloud.interfaces.MXTCompletionHandler
import com.branotor.cloud.product.MXTProduct

internal class RandomProductVolleyErrorAction(
        private val mxtCompletionHandler: MXTCompletionHandler<MXTProduct, Exception, Int>
) : (VolleyError) -> Unit {
    override fun invoke(volleyError: VolleyError) {
        val exceptionThrown = Exception(volleyError.message)
        mxtCompletionHandler.OnFailure(exceptionThrown)
    }
}
