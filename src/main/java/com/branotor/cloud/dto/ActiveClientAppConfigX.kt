/*
 * Holds one config record whose createdOn is a Long, unlike the String updatedOn of the other
 * records.
 */
package com.branotor.cloud.dto

data class ActiveClientAppConfigX(
    val clientAppId: String,
    val createdOn: Long,
    val filename: String,
    val id: String,
    val version: String
)
