/*
 * Holds five optional strings, one per image size, each mutable and null by default.
 */
package com.branotor.cloud.dto

data class pImage(
    var thumb: String? = null,
    var small: String? = null,
    var medium: String? = null,
    var large: String? = null,
    var original: String? = null

) {
}
