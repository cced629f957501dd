package com.branotor.cloud.fragment

import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.interfaces.MXTCompletionHandler

internal class VariantCategoriesSuccessHandler
/**
 * Class to handle success when retrieving full variant list
 *
 * @param completionHandler
 */
(private val completionHandler: MXTCompletionHandler<Array<VariantCategory>, Exception, Int>) : Function1<Array<VariantCategory>, Unit> {

    // The full variant category array goes straight to the caller, with no filtering or
    // empty-array check.
    override fun invoke(categories: Array<VariantCategory>) {
        completionHandler.OnSuccess(categories)
    }
}
