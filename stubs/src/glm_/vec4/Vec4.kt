// Stand-in for kotlin-graphics glm's Vec4 (glm_.vec4): the library is not served on any reachable registry.
package glm_.vec4

import glm_.vec3.Vec3

/** A mutable 4-component float vector; r, g, b, a read x, y, z, w. */
class Vec4(var x: Float, var y: Float, var z: Float, var w: Float) {
    constructor(s: Float) : this(s, s, s, s)
    constructor(v: Vec3, w: Number) : this(v.x, v.y, v.z, w.toFloat())

    val r get() = x
    val g get() = y
    val b get() = z
    val a get() = w

    override fun equals(other: Any?) = other is Vec4 && x == other.x && y == other.y && z == other.z && w == other.w
    override fun hashCode() = ((x.hashCode() * 31 + y.hashCode()) * 31 + z.hashCode()) * 31 + w.hashCode()
    override fun toString() = "($x, $y, $z, $w)"
}
