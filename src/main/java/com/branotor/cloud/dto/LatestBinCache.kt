/*
 * Immutable record of five non-null strings, compared by value across all five.
 */
package com.branotor.cloud.dto

data class LatestBinCache(
    val binaryFolderName: String,
    val clientAppId: String,
    val id: String,
    val updatedOn: String,
    val version: String
)
