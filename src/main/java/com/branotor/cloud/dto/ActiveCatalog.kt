/*
 * Holds a catalog record whose fields match ActiveARCatalog and ActiveAppContentCatalog.
 */
package com.branotor.cloud.dto

/**
 * Every field must be passed at construction, and none may be null.
 */
data class ActiveCatalog(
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
