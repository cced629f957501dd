// Stand-in for kotlin-graphics glm's Vec4i (glm_.vec4): the library is not served on any reachable registry.
package glm_.vec4

/** A 4-component int vector (a viewport: x, y, width, height); numbers are truncated to ints. */
class Vec4i(x: Number, y: Number, z: Number, w: Number) {
    var x = x.toInt()
    var y = y.toInt()
    var z = z.toInt()
    var w = w.toInt()
}
