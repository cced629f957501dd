/*
 * Has the same nine string fields as LatestCatalog, yet instances of different data classes never
 * compare equal.
 */
package com.branotor.cloud.dto

data class LatestMetaCatalog(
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
