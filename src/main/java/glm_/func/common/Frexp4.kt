/*
 * Binds the `_i` field of a func_vector4_common.Companion to a MutablePropertyReference0, so get
 * returns it boxed and set assigns it.
 */
package glm_.func.common

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class frexp4(func_vector4_common: func_vector4_common.Companion) : MutablePropertyReference0(func_vector4_common) {
    override fun get(): Any = (receiver as func_vector4_common.Companion).`_i`
    override val name: String get() = "_i"
    override fun getOwner(): KDeclarationContainer = func_vector4_common.Companion::class
    override fun getSignature(): String = "get_i()I"
    /**
     * Stores only after converting through Number.toInt, so 3.99f becomes 3; passing a String or
     * null throws at the cast.
     */
    override fun set(i: Any?) { (receiver as func_vector4_common.Companion).`_i` = (i as Number).toInt() }
}
