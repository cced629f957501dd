/*
 * Pairs a list of materials with one mesh's detail record.
 */
package com.branotor.cloud.dto

data class Mesh(
    val materials: List<Material>,
    val mesh: MeshX
)
