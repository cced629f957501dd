/*
 * Texture record where several fields are untyped Any, while variants are a typed Variant list.
 */
package com.branotor.cloud.dto

data class Texture(
	val acl: Any,
	val clientId: String,
	val lastUpdated: Any,
	val name: Any,
	val number: String,
	val tags: List<Any>,
	val textureType: String,
	val tileable: Boolean,
	val variants: List<Variant>,
	val vcn: String,
)
