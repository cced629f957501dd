/*
 * Immutable, non-null bounds whose center is a Center while size is a SizeXYZ, unlike pBounds.
 */
package com.branotor.cloud.dto

data class vBounds(
    val center: Center,
    val size: SizeXYZ
)
