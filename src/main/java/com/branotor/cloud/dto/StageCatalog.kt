/*
 * Nine immutable strings, all required, since none has a default or nullable type.
 */
package com.branotor.cloud.dto

data class StageCatalog(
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
