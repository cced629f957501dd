/*
 * Category name with its attribute array, compared by array contents.
 */
package com.branotor.cloud.dto

data class VariantCategory(
    val name: String,
    val attributes: Array<VariantAttribute>?
) {
    // Equality and hash code depend on the name and the attribute contents.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VariantCategory

        if (name != other.name) return false

        // Two null arrays match; a null and a non-null array never do.
        if (attributes != null) {
            if (other.attributes == null) return false
            // Plain array equality would match only the same array instance.
            if (!attributes.contentEquals(other.attributes)) return false
        } else if (other.attributes != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null array hashes as 0.
        result = 31 * result + (attributes?.contentHashCode() ?: 0)
        return result
    }
}
