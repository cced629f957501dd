/*
 * Turns product records from several sources (a VisualCommerceCPP Product, a ProductSummary, or an
 * MXTProduct, alone or with variant categories) into one serializable model with id, name, state,
 * client id, SKU and a list of name/value attributes. Each secondary constructor delegates to the
 * primary one and then fills attributes through Attribute.create. Attribute metadata arrives
 * either as a JSON string, which is parsed into a string map, or as a ready map. asMXTProduct maps
 * a subset of the fields back out.
 */
package com.vallero.homeserviceswebkittemplate.shared.models.visualizer

import android.text.TextUtils
import app.settings.ConfigurationsManager
import com.branotor.VisualCommerceCPP.DataProduct
import com.branotor.VisualCommerceCPP.Product
import com.branotor.cloud.dto.ProductSummary
import com.branotor.cloud.dto.VariantCategory
import com.branotor.cloud.product.MXTProduct
import java.io.Serializable

class VisualizerProduct : Serializable {
    val productID: String?
    val productName: String?
    val state: Int?
    val clientProductId: String
    val sku: String

    /**
     * Filled after delegation: the Product constructor replaces it with a sorted copy, while the
     * other constructors append to it.
     */
    var attributes = ArrayList<Attribute>()

    class Attribute : Serializable {
        var name: String = ""
            private set
        var value: String = ""
            private set
        var metadata: Map<String, String> = mapOf()

        /**
         * Retrieves the order value of the attribute if available.
         *
         * Will return 0 if there is no numeric "order" property in metadata
         */
        val order: Int by lazy {
            // Computed once, on first read: an "order" of "3" gives 3, and a missing or
            // non-numeric value such as "abc" gives 0. Replacing metadata later does not change
            // it.
            metadata["order"]?.toIntOrNull() ?: 0
        }

        // Only name and value count, so two attributes that differ just in metadata are equal and
        // collapse to one entry in a set; hashCode uses the same two fields.
        override fun equals(other: Any?): Boolean {
            if (other !is Attribute) return false
            return other.name == this.name && other.value == this.value
        }

        override fun hashCode(): Int {
            return this.name.hashCode() xor this.value.hashCode()
        }

        override fun toString(): String {
            return "Attribute: name = $name, value = $value, metadata = $metadata"
        }

        companion object {
            /**
             * Returns null when name or value is null or empty, so that slot can be dropped.
             * Metadata is read as a JSON object whose values are taken as text, so {"order":2}
             * becomes order "2".
             */
            fun create(name: String?, value: String?, metadata: String?): Attribute? {
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) return null

                val attribute = Attribute()
                attribute.name = name!!
                attribute.value = value!!
                try {
                    metadata?.let {
                        if (!TextUtils.isEmpty(it)) {
                            val objectMapper = ConfigurationsManager.instance.objectMapper

                            val metadataEntries = objectMapper.readTree(it.toByteArray())
                            if (metadataEntries.isMissingNode) return@let

                            val metadataMap: MutableMap<String, String> = mutableMapOf()
                            metadataEntries.fields().forEach {
                                metadataMap[it.key] = it.value.asText()
                            }
                            // Assigned only after the loop finishes, so a parse that fails partway
                            // leaves metadata as the empty default.
                            attribute.metadata = metadataMap
                        }
                    }
                } catch (ex: Exception) {
                    // Parse errors are swallowed, and the attribute is still returned with empty
                    // metadata.
                    ex.printStackTrace()
                }

                return attribute
            }

            /**
             * Unlike the String overload, this never returns null. Null arguments keep the
             * empty-string and empty-map defaults, so an attribute with a blank name can result.
             */
            fun create(name: String?, value: String?, metadata: Map<String, String>?): Attribute {
                val attribute = Attribute()
                name?.let { attribute.name = it }
                value?.let { attribute.value = it }
                metadata?.let { attribute.metadata = it }
                return attribute
            }
        }
    }

    constructor(productID: String?, productName: String?, state: Int?, clientProductId: String?, sku: String?) {
        this.productID = productID
        this.productName = productName
        this.state = state
        // Null client id and SKU become empty strings, so these two fields are never null; id,
        // name and state keep nulls.
        this.clientProductId = clientProductId ?: ""
        this.sku = sku ?: ""
    }

    constructor(product: Product) : this(product.dataProduct.productId, product.dataProduct.name,
            product.dataProduct.state, product.dataProduct.clientProductId, product.dataProduct.clientSku) {

        // sortedBy is stable, so equal orders keep slot order: slots 1 to 3 with orders 0, 2 and 0
        // end up as 1, 3, 2.
        attributes = parseAttributes(product.dataProduct).sortedBy { it.order }
                .toCollection(ArrayList())
    }

    constructor(summary: ProductSummary): this(summary.productId, summary.name,
            summary.state, summary.clientProductId, summary.sku) {
        // Summary attributes keep their incoming order and are not sorted; entries for which
        // create returns null are skipped.
        summary.attributes?.forEach {
            val attribute = Attribute.create(it.name, it.value, it.metadata)
            if (attribute != null) attributes.add(attribute)
        }
    }

    constructor(mxtProduct: MXTProduct): this(mxtProduct.mxtProductID, mxtProduct.name,
            mxtProduct.state, mxtProduct.clientProductId, mxtProduct.sku) {
        mxtProduct.attributes?.forEach {
            val attribute = Attribute.create(it.name, it.value, it.metadata)
            if (attribute != null) attributes.add(attribute)
        }
    }

    constructor(mxtProduct: MXTProduct, variantCategoryData: Array<VariantCategory>): this(mxtProduct.mxtProductID, null,
            mxtProduct.state, mxtProduct.clientProductId, mxtProduct.sku) {
        // Maps the product to categories by scanning every variant attribute for this product's id.
        variantCategoryData.forEach { category ->
            category.attributes?.forEach { attribute ->
                if (attribute.productIds.contains(mxtProduct.mxtProductID)) {
                    // The category name becomes the attribute name and the matched variant
                    // attribute name becomes its value. The hex color and image URL go into
                    // metadata under "color" and "url" when present.
                    val metadata = hashMapOf<String, String>()
                    attribute.hexColor?.let { metadata["color"] = it }
                    attribute.imageURL?.let { metadata["url"] = it }

                    val newAttribute = Attribute.create(category.name, attribute.name, metadata)
                    if (newAttribute != null) this.attributes.add(newAttribute)
                }
            }
        }
    }

    /**
     * Reads six fixed default-attribute slots in order and skips any with an empty name or value;
     * a null dataProduct yields an empty list.
     */
    private fun parseAttributes(dataProduct: DataProduct?): ArrayList<Attribute> {
        dataProduct ?: return arrayListOf()
        return mutableListOf<Attribute>().apply {
            Attribute.create(dataProduct.defAttrName1, dataProduct.defAttrValue1, dataProduct.defAttrMetadata1)?.let {
                this.add(it) }
            Attribute.create(dataProduct.defAttrName2, dataProduct.defAttrValue2, dataProduct.defAttrMetadata2)?.let {
                this.add(it) }
            Attribute.create(dataProduct.defAttrName3, dataProduct.defAttrValue3, dataProduct.defAttrMetadata3)?.let {
                this.add(it) }
            Attribute.create(dataProduct.defAttrName4, dataProduct.defAttrValue4, dataProduct.defAttrMetadata4)?.let {
                this.add(it) }
            Attribute.create(dataProduct.defAttrName5, dataProduct.defAttrValue5, dataProduct.defAttrMetadata5)?.let {
                this.add(it) }
            Attribute.create(dataProduct.defAttrName6, dataProduct.defAttrValue6, dataProduct.defAttrMetadata6)?.let {
                this.add(it) }
        }.toCollection(ArrayList<Attribute>())
    }

    /**
     * Copies only the id, the SKU and the client product id (as webID); name, state and attributes
     * are not carried over.
     */
    fun asMXTProduct(): MXTProduct {
        val vcProduct = MXTProduct()
        vcProduct.mxtProductID = this.productID
        vcProduct.sku = this.sku
        vcProduct.webID = this.clientProductId
        return vcProduct
    }
}
