/*
 * Bridges a Volley failure on the variant-categories request to the caller's handler by passing
 * the VolleyError, which is an Exception, straight to OnFailure.
 */
package com.branotor.cloud.fragment

import com.android.volley.VolleyError
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class VariantCategoriesFailureHandler
/**
 * Class to handle failure when loading variant categories
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<Array<VariantCategory>, Exception, Int>) : Function1<VolleyError, Unit> {

    override fun invoke(volleyError: VolleyError) {
        completionHandler.OnFailure(volleyError)
    }
}
