/*
 * Holds an Int x beside Double y and z, compared by value.
 */
package com.branotor.cloud.dto

data class Center(
    val x: Int,
    val y: Double,
    val z: Double
)
