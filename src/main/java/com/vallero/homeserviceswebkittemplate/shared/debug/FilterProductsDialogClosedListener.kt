package com.vallero.homeserviceswebkittemplate.shared.debug

import java.io.Serializable

/** Told when the product filter dialog closes with new filters. */
interface FilterProductsDialogClosedListener : Serializable {
    fun onClose()
}
