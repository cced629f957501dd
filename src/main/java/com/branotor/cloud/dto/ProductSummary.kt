package com.branotor.cloud.dto

import java.net.URL

/**
 * Summary metadata for the branotor product.
 *
 * @property clientId the id of the client associated with e-commerce site
 * @property id the id of the product
 * @property meshVCN the virtual concept number for the mesh, this value is used in the
 *  combination with the compose surface or virtual concept id to build a composed virtual concept
 *  for rendering
 * @property name the name of the product
 * @property productId the external, human friendly, id of the product normally produced by the
 *  client system
 * @property description the description of the product containing features, specifications,
 *  and other pertinent marketing data
 * @property price the cost of the product with all surfaces and optional mpp selections
 *  included
 * @property pricePerSquareFoot the cost of the product, not including surfaces or mpps, based
 *  on the size of the actual product in square feet
 * @property squareFootage the square footage of the product
 * @property popularity the popularity of the product
 * @property rating the average rating given by the client's customers
 * @property type the type of mesh for the product
 * @property isSearchable whether to include the product in search results
 * @property isARCompatible whether AR will work with the product
 * @property includeInCatalog whether to include the product in the default mpp catalog
 * @property buyable whether to include the product in the shopping cart and purchase pages
 * @property url the url of the product
 * @property attributes a list of entity attributes
 * @property image the full object for a product thumbnail image
 *
 * @constructor Creates with the default values
 * @see Attribute
 */
data class ProductSummary(
     var attributes: ArrayList<Attribute>? = null,
     var bounds: pBounds? = null,
     var brand: String? = "",
     var buyable: Boolean = false,
     var clientId: String? = "",
     var clientProductId: String = "",
     var color: String? = "",
     var composeSurfaceId: Int = 0,
     var description: String? = "",
     var dimensions: String? = "",
     var finish: String? = "",
     var id: String? = "",
     var image: pImage? = null,
     var includeInCatalog: Boolean = false,
     var isARCompatible: Boolean = false,
     var isSearchable: Boolean = false,
     var mac: BranotorAssemblyClassifier? = null,
     var meshVCN: String? = "",
     var name: String? = "",
     var price: Double? = 0.0,
     var pricePerSquareFoot: Double? = 0.0,
     var productId: String? = "",
     var popularity: Int? = null,
     var rating: Double? = 0.0,
     var sku: String? = "",
     var squareFootage: String? = "",
     var state: Int? = null,
     var type: String? = "",
     var url: URL? = null,
     var virtualProductVCN: String? = ""
)
