/*
 * Holds five string variants of one image, each named by size.
 */
package com.branotor.cloud.dto

data class vImage(val large: String, val medium: String, val original: String, val small: String, val thumb: String)
