/*
 * Holds two values typed Any, so any non-null object fits, and equality defers to their own
 * equals.
 */
package com.branotor.cloud.dto

data class Mac(
    val id: Any,
    val name: Any
)
