/*
 * Holds three mutable floats, each defaulting to zero when omitted.
 */
package com.branotor.cloud.dto

data class SizeXYZ(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f)
