/*
 * Holds an id and name, both nullable and defaulting to empty strings.
 */
package com.branotor.cloud.dto

data class BranotorAssemblyClassifier(
    var id: String? = "",
    var name: String? = ""
)
