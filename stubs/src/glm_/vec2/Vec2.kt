// Stand-in for kotlin-graphics glm's Vec2 (glm_.vec2): the library is not served on any reachable registry.
package glm_.vec2

/** A mutable 2-component float vector. */
class Vec2(var x: Float, var y: Float) {
    constructor() : this(0f, 0f)
    constructor(s: Number) : this(s.toFloat(), s.toFloat())

    operator fun timesAssign(s: Float) {
        x *= s
        y *= s
    }

    override fun equals(other: Any?) = other is Vec2 && x == other.x && y == other.y
    override fun hashCode() = 31 * x.hashCode() + y.hashCode()
    override fun toString() = "($x, $y)"
}
