/*
 * Nine immutable string fields, shaped like the other catalog records yet a separate,
 * non-interchangeable type.
 */
package com.branotor.cloud.dto

data class StageAppContentCatalog(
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
