/*
 * Mutable holder whose fields default to empty strings and null metadata, so it can also be built
 * with no arguments.
 */
package com.branotor.cloud.dto

data class Attribute(
    var id: String = "",
    var name: String = "",
    var value: String = "",
    var metadata: Map<String, String>? = null
)
