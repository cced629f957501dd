/*
 * Immutable pairing of a numeric id with its keyword text.
 */
package com.branotor.cloud.dto

data class Keyword(
    val id: Int,
    val keyword: String
)
