/*
 * Same fields as StageMetaCatalog but a distinct type, so instances of the two never compare
 * equal.
 */
package com.branotor.cloud.dto

data class StageProductCatalog(
	val catalogContent: String,
	val catalogType: String,
	val clientAppId: String,
	val compressionExtension: String,
	val extension: String,
	val filename: String,
	val id: String,
	val updatedOn: String,
	val version: String
)
