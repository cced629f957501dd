// Stand-in for kotlin-graphics glm's func_vector4_common (glm_.func.common): the library is not served. Only the
// companion's `_i` field that the tree's Frexp1..8 property references read and write.
package glm_.func.common

interface func_vector4_common {
    companion object {
        var _i = 0
    }
}
