// Stand-in for kotlin-graphics glm's Quat (glm_.quat): the library is not served on any reachable registry.
package glm_.quat

import glm_.mat4x4.Mat4
import glm_.vec3.Vec3
import kotlin.math.cos
import kotlin.math.sin

/** A rotation quaternion, w first. */
class Quat(var w: Float, var x: Float, var y: Float, var z: Float) {
    constructor() : this(1f, 0f, 0f, 0f)
    constructor(q: Quat) : this(q.w, q.x, q.y, q.z)

    /** From Euler angles (pitch, yaw, roll) in radians. */
    constructor(euler: Vec3) : this(0f, 0f, 0f, 0f) {
        val cx = cos(euler.x / 2); val sx = sin(euler.x / 2)
        val cy = cos(euler.y / 2); val sy = sin(euler.y / 2)
        val cz = cos(euler.z / 2); val sz = sin(euler.z / 2)
        w = cx * cy * cz + sx * sy * sz
        x = sx * cy * cz - cx * sy * sz
        y = cx * sy * cz + sx * cy * sz
        z = cx * cy * sz - sx * sy * cz
    }

    /** The Hamilton product: rotation [q] first, then this one. */
    operator fun times(q: Quat) = Quat(
        w * q.w - x * q.x - y * q.y - z * q.z,
        w * q.x + x * q.w + y * q.z - z * q.y,
        w * q.y + y * q.w + z * q.x - x * q.z,
        w * q.z + z * q.w + x * q.y - y * q.x)

    /** [v] rotated by this quaternion. */
    operator fun times(v: Vec3): Vec3 {
        val qv = Vec3(x, y, z)
        val uv = qv.cross(v)
        val uuv = qv.cross(uv)
        return v.plus(uv.times(w).plus(uuv).times(2f))
    }

    fun inverse(): Quat {
        val n = w * w + x * x + y * y + z * z
        return Quat(w / n, -x / n, -y / n, -z / n)
    }

    /** The rotation matrix, column-major. */
    fun toMat4(): Mat4 {
        val m = Mat4()
        val a = m.array
        a[0] = 1 - 2 * (y * y + z * z); a[1] = 2 * (x * y + w * z); a[2] = 2 * (x * z - w * y)
        a[4] = 2 * (x * y - w * z); a[5] = 1 - 2 * (x * x + z * z); a[6] = 2 * (y * z + w * x)
        a[8] = 2 * (x * z + w * y); a[9] = 2 * (y * z - w * x); a[10] = 1 - 2 * (x * x + y * y)
        return m
    }

    override fun equals(other: Any?) = other is Quat && w == other.w && x == other.x && y == other.y && z == other.z
    override fun hashCode() = ((w.hashCode() * 31 + x.hashCode()) * 31 + y.hashCode()) * 31 + z.hashCode()
    override fun toString() = "($w, {$x, $y, $z})"

    companion object {
        /** The rotation by [angle] radians about the unit vector [axis]. */
        fun angleAxis(angle: Float, axis: Vec3): Quat {
            val s = sin(angle / 2)
            return Quat(cos(angle / 2), axis.x * s, axis.y * s, axis.z * s)
        }

        /** Component-wise linear interpolation, not normalised; [t] must lie in 0..1. */
        fun lerp(a: Quat, b: Quat, t: Float): Quat {
            if (t < 0f || t > 1f) throw ArithmeticException("t out of 0..1")
            return Quat(a.w + (b.w - a.w) * t, a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t)
        }
    }
}
