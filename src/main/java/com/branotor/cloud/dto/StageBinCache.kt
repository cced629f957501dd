/*
 * Five immutable strings; names a binary folder instead of carrying catalog content.
 */
package com.branotor.cloud.dto

data class StageBinCache(
    val binaryFolderName: String,
    val clientAppId: String,
    val id: String,
    val updatedOn: String,
    val version: String
)
