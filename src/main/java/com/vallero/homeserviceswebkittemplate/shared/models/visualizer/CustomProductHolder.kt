/*
 * Holds one product, one cloud product and one piece of product information in public mutable
 * companion fields, shared by all callers.
 */
package com.vallero.homeserviceswebkittemplate.shared.models.visualizer

import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.product.MXTProduct

class CustomProductHolder {
    companion object {
        var customDataProduct: Product? = null
        var customProduct: MXTProduct? = null
        var customInformation: VisualizerProductInformation? = null
    }
}
