// Stand-in for kotlin-graphics glm's Mat4 (glm_.mat4x4): the library is not served on any reachable registry.
package glm_.mat4x4

import glm_.glm
import glm_.quat.Quat
import glm_.vec3.Vec3
import glm_.vec4.Vec4

/** A 4x4 float matrix stored column-major in [array] (element (column c, row r) at c * 4 + r). */
class Mat4 {
    val array: FloatArray

    /** The diagonal matrix with [s] on the diagonal; the identity by default. */
    constructor(s: Number = 1f) {
        array = FloatArray(16)
        for (i in 0..3) array[i * 5] = s.toFloat()
    }

    /** A copy of 16 column-major floats. */
    constructor(a: FloatArray) {
        array = a.copyOf(16)
    }

    operator fun get(column: Int) = Vec4(array[column * 4], array[column * 4 + 1], array[column * 4 + 2], array[column * 4 + 3])

    operator fun set(column: Int, v: Vec4) {
        array[column * 4] = v.x
        array[column * 4 + 1] = v.y
        array[column * 4 + 2] = v.z
        array[column * 4 + 3] = v.w
    }

    operator fun times(b: Mat4): Mat4 {
        val r = Mat4(0f)
        for (c in 0..3) for (row in 0..3) {
            var s = 0f
            for (k in 0..3) s += array[k * 4 + row] * b.array[c * 4 + k]
            r.array[c * 4 + row] = s
        }
        return r
    }

    operator fun times(v: Vec4): Vec4 {
        val o = FloatArray(4)
        for (row in 0..3) o[row] = array[row] * v.x + array[4 + row] * v.y + array[8 + row] * v.z + array[12 + row] * v.w
        return Vec4(o[0], o[1], o[2], o[3])
    }

    fun translate(v: Vec3) = glm.translate(this, v)

    /** The inverse by Gauss-Jordan elimination with partial pivoting; a singular matrix gives NaNs. */
    fun inverse(): Mat4 {
        val a = Array(4) { row -> DoubleArray(8) { col -> if (col < 4) array[col * 4 + row].toDouble() else if (col - 4 == row) 1.0 else 0.0 } }
        for (p in 0..3) {
            var best = p
            for (row in p + 1..3) if (Math.abs(a[row][p]) > Math.abs(a[best][p])) best = row
            val t = a[p]; a[p] = a[best]; a[best] = t
            val d = a[p][p]
            for (col in 0..7) a[p][col] /= d
            for (row in 0..3) if (row != p) {
                val f = a[row][p]
                for (col in 0..7) a[row][col] -= f * a[p][col]
            }
        }
        val r = Mat4(0f)
        for (row in 0..3) for (col in 0..3) r.array[col * 4 + row] = a[row][col + 4].toFloat()
        return r
    }

    fun toQuat(): Quat = glm.quat_cast(this)

    override fun equals(other: Any?) = other is Mat4 && array.contentEquals(other.array)
    override fun hashCode() = array.contentHashCode()
    override fun toString() = array.joinToString(", ", "Mat4(", ")")
}
