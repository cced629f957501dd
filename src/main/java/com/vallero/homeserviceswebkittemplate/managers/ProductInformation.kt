package com.vallero.homeserviceswebkittemplate.managers

import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType

/**
 * Product selection used to launch the AR view
 * @param productId preselected product id
 * @param sku preselected sku
 * @param launchType shows how AR view should be shown
 */
data class ProductInformation(val productId: String?, val sku: String?, val launchType: ARLaunchType)
