package com.branotor.cloud.dto

data class VariantCategory(
    val name: String,
    val attributes: Array<VariantAttribute>?
) {
    // Equality and hash code depend on the attribute contents only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VariantCategory

        if (attributes != null) {
            if (other.attributes == null) return false
            // Arrays compare by identity, so compare element-wise through VariantAttribute
            // equality.
            if (!attributes.contentEquals(other.attributes)) return false
        } else if (other.attributes != null) return false

        return true
    }

    override fun hashCode(): Int {
        // A content hash keeps hashCode consistent with the element-wise equals.
        return attributes?.contentHashCode() ?: 0
    }
}
