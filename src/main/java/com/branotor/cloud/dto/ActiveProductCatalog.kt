/*
 * Has the same nine read-only String fields as ActiveMetaCatalog, but it is a separate type, so
 * instances of the two never compare equal.
 */
package com.branotor.cloud.dto

data class ActiveProductCatalog(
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
