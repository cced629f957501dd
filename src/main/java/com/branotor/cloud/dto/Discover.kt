/*
 * Immutable value holder grouping client and app identifiers, a secret, several endpoint and URL
 * strings, and CDN fields.
 */
package com.branotor.cloud.dto

/**
 * All fifteen constructor fields are non-null Strings.
 */
data class Discover(
    val clientId: String,
    val appId: String,
    val secret: String,
    val prodEndpoint: String,
    val devEndpoint: String,
    val analyticsEndpoint: String,
    val cdnExpires: String,
    val cdnKeyName: String,
    val cdnSignature: String,
    val manifestEndpoint: String,
    val apiBaseDomain: String,
    val analyticsBaseEndpoint: String,
    val bomUrl: String,
    val bomPdfUrl: String,
    val bomEmailUrl: String
)
