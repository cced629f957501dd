/*
 * Holds one binary cache record as five immutable strings, compared by value.
 */
package com.branotor.cloud.dto

data class ActiveBinCache(
    val binaryFolderName: String,
    val clientAppId: String,
    val id: String,
    val updatedOn: String,
    val version: String
)
