/*
 * Tag with a numeric id and a name; both purpose fields are untyped Any.
 */
package com.branotor.cloud.dto

data class Tag(
	val id: Int,
	val name: String,
	val parentPurpose: Any,
	val purpose: Any
)
