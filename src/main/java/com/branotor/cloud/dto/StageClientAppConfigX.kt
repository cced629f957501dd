/*
 * Immutable record of one client app config file, with a numeric creation time.
 */
package com.branotor.cloud.dto

data class StageClientAppConfigX(
	val clientAppId: String,
	val createdOn: Long,
	val filename: String,
	val id: String,
	val version: String
)
