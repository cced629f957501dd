/*
 * One attribute option; edits to productIds change this record's hash code.
 */
package com.branotor.cloud.dto

data class VariantAttribute(
    val name: String,
    val imageURL: String?,
    val hexColor: String?,
    val sortOrder: Int?,
    val productIds: MutableSet<String>
)
