/*
 * Immutable record of nine non-null strings; copy() replaces only the fields named in the call and
 * keeps the rest.
 */
package com.branotor.cloud.dto

data class LatestProductCatalog(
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
