/*
 * Mutable bounds pairing a size and a center, both SizeXYZ and each null until set.
 */
package com.branotor.cloud.dto

data class pBounds(
    var size: SizeXYZ? = null,
    var center : SizeXYZ? = null

) {
}
