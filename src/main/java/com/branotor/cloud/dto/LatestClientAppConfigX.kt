/*
 * Immutable value record of non-null fields whose createdOn is a Long rather than a string.
 */
package com.branotor.cloud.dto

data class LatestClientAppConfigX(
    val clientAppId: String,
    val createdOn: Long,
    val filename: String,
    val id: String,
    val version: String
)
