// Stand-in for kotlin-graphics glm's `glm` object (glm_): the library is not served on any reachable registry. The
// functions the app calls, with GLM's formulas and conventions (column-major, right-handed, -1..1 clip depth).
package glm_

import glm_.mat4x4.Mat4
import glm_.quat.Quat
import glm_.vec3.Vec3
import glm_.vec4.Vec4
import glm_.vec4.Vec4i
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.sqrt

object glm {
    /** m * T(v). */
    fun translate(m: Mat4, v: Vec3): Mat4 {
        val r = Mat4(m.array)
        for (row in 0..3) r.array[12 + row] = m.array[row] * v.x + m.array[4 + row] * v.y + m.array[8 + row] * v.z + m.array[12 + row]
        return r
    }

    /** m * S(v). */
    fun scale(m: Mat4, v: Vec3): Mat4 {
        val r = Mat4(m.array)
        for (row in 0..3) {
            r.array[row] *= v.x
            r.array[4 + row] *= v.y
            r.array[8 + row] *= v.z
        }
        return r
    }

    fun angleAxis(angle: Float, axis: Vec3) = Quat.angleAxis(angle, axis)

    fun radians(degrees: Float) = Math.toRadians(degrees.toDouble()).toFloat()
    fun radians(degrees: Double) = Math.toRadians(degrees)
    fun degrees(radians: Float) = Math.toDegrees(radians.toDouble()).toFloat()

    fun distance(a: Vec3, b: Vec3) = a.minus(b).length()

    fun inverse(m: Mat4) = m.inverse()

    /** The right-handed view matrix looking from [eye] at [center]. */
    fun lookAt(eye: Vec3, center: Vec3, up: Vec3): Mat4 {
        val f = center.minus(eye).normalize()
        val s = f.cross(up).normalize()
        val u = s.cross(f)
        val m = Mat4()
        val a = m.array
        a[0] = s.x; a[4] = s.y; a[8] = s.z
        a[1] = u.x; a[5] = u.y; a[9] = u.z
        a[2] = -f.x; a[6] = -f.y; a[10] = -f.z
        a[12] = -s.dot(eye); a[13] = -u.dot(eye); a[14] = f.dot(eye)
        return m
    }

    /** The rotation of the upper 3x3 of [m], computed from its largest quaternion component. */
    fun quat_cast(m: Mat4): Quat {
        val a = m.array
        val m00 = a[0]; val m01 = a[1]; val m02 = a[2]
        val m10 = a[4]; val m11 = a[5]; val m12 = a[6]
        val m20 = a[8]; val m21 = a[9]; val m22 = a[10]
        val four = floatArrayOf(m00 + m11 + m22, m00 - m11 - m22, m11 - m00 - m22, m22 - m00 - m11)
        var big = 0
        for (i in 1..3) if (four[i] > four[big]) big = i
        val v = sqrt(four[big] + 1f) * 0.5f
        val mult = 0.25f / v
        return when (big) {
            0 -> Quat(v, (m12 - m21) * mult, (m20 - m02) * mult, (m01 - m10) * mult)
            1 -> Quat((m12 - m21) * mult, v, (m01 + m10) * mult, (m20 + m02) * mult)
            2 -> Quat((m20 - m02) * mult, (m01 + m10) * mult, v, (m12 + m21) * mult)
            else -> Quat((m01 - m10) * mult, (m20 + m02) * mult, (m12 + m21) * mult, v)
        }
    }

    /** Window coordinates of [obj]: x and y in the [viewport], z in 0..1. */
    fun project(obj: Vec3, model: Mat4, proj: Mat4, viewport: Vec4i): Vec3 {
        val t = proj.times(model.times(Vec4(obj, 1f)))
        val x = t.x / t.w * 0.5f + 0.5f
        val y = t.y / t.w * 0.5f + 0.5f
        val z = t.z / t.w * 0.5f + 0.5f
        return Vec3(x * viewport.z + viewport.x, y * viewport.w + viewport.y, z)
    }

    /** (pitch, yaw, roll) in radians. */
    fun eulerAngles(q: Quat): Vec3 {
        val py = 2 * (q.y * q.z + q.w * q.x)
        val px = q.w * q.w - q.x * q.x - q.y * q.y + q.z * q.z
        val pitch = if (py == 0f && px == 0f) 2 * atan2(q.x, q.w) else atan2(py, px)
        val yaw = asin((-2 * (q.x * q.z - q.w * q.y)).coerceIn(-1f, 1f))
        val roll = atan2(2 * (q.x * q.y + q.w * q.z), q.w * q.w + q.x * q.x - q.y * q.y - q.z * q.z)
        return Vec3(pitch, yaw, roll)
    }
}
