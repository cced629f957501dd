/*
 * Groups every variant's attributes into sets keyed by attribute name, then checks that each
 * variant carries every name seen across all variants. The sets use Attribute equality, so a
 * repeated name/value pair is kept once whatever its metadata. The base product's own attributes
 * are not collected. Each name missing from any variant is reported once, in a single analytics
 * failure event.
 */
package com.vallero.homeserviceswebkittemplate.shared.models.visualizer

import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import java.io.Serializable

class VisualizerProductInformation : Serializable {
    val product: VisualizerProduct?
    val variants: List<VisualizerProduct>
    val attributes: Map<String, Set<VisualizerProduct.Attribute>>

    constructor (product: VisualizerProduct?, variants: List<VisualizerProduct>) {
        this.product = product
        this.variants = variants
        val allAttributes = mutableMapOf<String, MutableSet<VisualizerProduct.Attribute>>()
        variants.forEach {
            it.attributes.forEach {
                if (allAttributes[it.name] == null) allAttributes[it.name] = mutableSetOf()
                allAttributes[it.name]?.add(it)
            }
        }
        attributes = allAttributes

        var attributeSets = attributes.keys
        val inconsistentAttributes = mutableSetOf<String>()
        this.variants.forEach { variant ->
            val names = variant.attributes.map { it.name }
            // These are names present on other variants but absent here: for variants with {color,
            // size} and {color}, the second yields "size".
            val badKeys = attributeSets.subtract(names.toSet())
            if (badKeys.isNotEmpty()) inconsistentAttributes.addAll(badKeys)
        }

        if (inconsistentAttributes.isNotEmpty()) {
            val inconsistentDescription = inconsistentAttributes.joinToString(";")
            // Falls back from the product's client id to the first variant's, then to an empty
            // string.
            val baseProductCPID = this.product?.clientProductId ?: this.variants.firstOrNull()?.clientProductId ?: ""

            MXT3DCloudFragment.PostAnalyticsEvent("product failure", "inconsistent attributes",
                    MXTAnalyticsEventActionEnum.VCEventActionFail, baseProductCPID, inconsistentDescription)
        }
    }
}
