/*
 * Holds nine read-only String fields; as a data class, instances compare and copy by value.
 */
package com.branotor.cloud.dto

data class ActiveMetaCatalog(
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
