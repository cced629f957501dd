/*
 * Mutable client-side product record holding catalog, pricing and display data, annotated for Gson
 * so the JSON key productId fills mxtProductID. Each instance gets a random UUID productInstance
 * at construction, but Copy and CopyTo carry that id across, so copies share the source's instance
 * id. Copy builds a new object, while CopyTo overwrites the receiver from its argument. Both
 * assign object and list fields by reference and cover the same subset of fields. The placement
 * code uses CopyTo to load a caller's product into a new node's productInfo.
 */
package com.branotor.cloud.product

import com.google.gson.annotations.SerializedName
import com.branotor.cloud.dto.Attribute
import com.branotor.cloud.dto.BranotorAssemblyClassifier
import com.branotor.cloud.dto.pBounds
import com.branotor.cloud.dto.pImage
import com.branotor.cloud.extensions.COMPARISONTYPE
import com.branotor.cloud.extensions.MXT_DEVICESUPPORT
import java.util.UUID

/*
 *  Client MXTProduct Data Object
 */
class MXTProduct  {
    /*
     * Internal Tracking of SDK
     */
    internal var productInstance = UUID.randomUUID().toString()

    var state : Int? = null
    var composeSurfaceId : Int? = null
    /*
     *  Branotor API variables
     */
    var includeInCatalog  = false
    /*
     *  Client Variables
     */
    var sku = ""
    var webID = ""
    @SerializedName("productId")
    var mxtProductID : String? = ""
    var mac : BranotorAssemblyClassifier? = null
    var stepType : String? = null
    var comparisonType : COMPARISONTYPE? = null
    var cascade = false
    /**
     * Objects made by Copy or filled by CopyTo share this list instance, so adding a sub-product
     * through either object shows in both.
     */
    var configurationData: MutableList<MXTProduct>? = null
    var attributes: ArrayList<Attribute>? = null
    var bounds: pBounds? = null
    var buyable = false
    var brand : String? = ""
    var clientId : String? = ""
    var clientProductId = ""
    var color : String? = ""
    var description : String? = ""
    var dimensions : String? = ""
    var finish : String? = ""
    var id : String? = ""
    var image: pImage? = null
    var meshVCN : String? = ""
    var name : String? = ""
    /**
     * Nullable despite the 0.0 default, so readers must handle null as well as zero.
     */
    var price: Double? = 0.0
    var pricePerSquareFoot: Double? = 0.0
    var rating: Double? = 0.0
    var squareFootage : String? = ""
    var type : String? = ""
    var virtualProductVCN : String? = ""
    var isARCompatible = false
    var isSearchable = false
    var popularity : Int? = null
    var url : String? = null
    /** A caller-supplied name shown instead of the catalog name. */
    var displayName : String? = null
    /** Analytics stamps of the last load, in epoch seconds. */
    var startTime = 0
    var endTime = 0
    /**
     * Neither Copy nor CopyTo transfers startTime, endTime or duration, so a fresh copy holds 0 in
     * all three.
     */
    var duration = 0

    /** SUPPORTED from API 24, the lowest Android version that runs AR. */
    fun productOSVersionIsCompatible(sdkInt: Int): MXT_DEVICESUPPORT =
        if (sdkInt >= 24) MXT_DEVICESUPPORT.SUPPORTED else MXT_DEVICESUPPORT.UNSUPPORTED

    /*
     * Copy Function for MXTProduct
     */
    fun Copy() : MXTProduct {
        // Object and list fields are assigned by reference, so the copy shares them with the
        // original. Fields not assigned below, such as brand, rating, pricePerSquareFoot, url,
        // displayName and popularity, stay at their defaults in the copy.
        val newNode = MXTProduct()
        newNode.name = this.name
        // Overwrites the fresh UUID from construction, so the copy reports the same tracking id as
        // its source.
        newNode.productInstance = this.productInstance
        newNode.sku = this.sku
        newNode.webID = this.webID
        newNode.mxtProductID = this.mxtProductID
        newNode.mac = this.mac
        newNode.stepType = this.stepType
        newNode.comparisonType = this.comparisonType
        newNode.cascade = this.cascade
        newNode.configurationData = this.configurationData
        newNode.attributes = this.attributes
        newNode.bounds = this.bounds
        newNode.buyable = this.buyable
        newNode.clientId = this.clientId
        newNode.clientProductId = this.clientProductId
        newNode.description = this.description
        newNode.color = this.color
        newNode.dimensions = this.dimensions
        newNode.finish = this.finish
        newNode.id = this.id
        newNode.image = this.image
        newNode.price = this.price
        newNode.isARCompatible = this.isARCompatible
        newNode.isSearchable = this.isSearchable
        newNode.finish = this.finish
        newNode.state = this.state
        newNode.composeSurfaceId = this.composeSurfaceId
        newNode.includeInCatalog = this.includeInCatalog

        return newNode
    }
    /**
     * Writes into this object from the argument, the reverse of Copy's direction. Any field
     * missing from the list below, such as brand or url, keeps its current value rather than being
     * reset.
     */
    fun CopyTo(productInfo: MXTProduct) {
        this.name = productInfo.name
        this.productInstance = productInfo.productInstance
        this.sku = productInfo.sku
        this.webID = productInfo.webID
        this.mxtProductID = productInfo.mxtProductID
        this.mac = productInfo.mac
        this.stepType = productInfo.stepType
        this.comparisonType = productInfo.comparisonType
        this.cascade = productInfo.cascade
        this.configurationData = productInfo.configurationData
        this.attributes = productInfo.attributes
        this.bounds = productInfo.bounds
        this.buyable = productInfo.buyable
        this.clientId = productInfo.clientId
        this.clientProductId = productInfo.clientProductId
        this.description = productInfo.description
        this.color = productInfo.color
        this.dimensions = productInfo.dimensions
        this.finish = productInfo.finish
        this.id = productInfo.id
        this.image = productInfo.image
        this.price = productInfo.price
        this.isARCompatible = productInfo.isARCompatible
        this.isSearchable = productInfo.isSearchable
        this.finish = productInfo.finish
        this.state = productInfo.state
        this.composeSurfaceId = productInfo.composeSurfaceId
        this.includeInCatalog = productInfo.includeInCatalog
    }
}
