/*
 * Holds one catalog record with the same nine string fields as ActiveARCatalog.
 */
package com.branotor.cloud.dto

/**
 * As a separate type, it cannot be passed where ActiveARCatalog is expected.
 */
data class ActiveAppContentCatalog(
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
