/*
 * Immutable catalog record whose fields, including version and updatedOn, are all non-null
 * Strings.
 */
package com.branotor.cloud.dto

data class LatestARCatalog(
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
