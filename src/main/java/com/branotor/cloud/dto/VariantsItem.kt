/*
 * Holds one product variant as an immutable record of thirty non-null properties, with nested
 * vBounds, vImage and Mac objects.
 */
package com.branotor.cloud.dto

/**
 * Several fields are typed Any, so callers must check their runtime type before use; the generated
 * equals, hashCode and copy cover every field.
 */
data class VariantsItem(
    val attributes: List<Any>,
    val bounds: vBounds,
    val brand: Any,
    val buyable: Boolean,
    val clientId: String,
    val clientProductId: String,
    val color: Any,
    val composeSurfaceId: Int,
    val description: String,
    val dimensions: String,
    val finish: Any,
    val id: String,
    val image: vImage,
    val includeInCatalog: Boolean,
    val isARCompatible: Boolean,
    val isSearchable: Boolean,
    val mac: Mac,
    val meshVCN: String,
    val name: String,
    val popularity: Any,
    val price: Any,
    val pricePerSquareFoot: Any,
    val productId: String,
    val rating: Any,
    val sku: String,
    val squareFootage: Any,
    val state: Int,
    val type: Any,
    val url: String,
    val virtualProductVCN: String
)
