package com.branotor.cloud.dto

/**
 * Represents a property belonging to a mesh, such as length, height, width, etc..
 */
data class Property(
     val id: Int,
     val name: String,
     val nameValue: String,
     val valueType: String
)
