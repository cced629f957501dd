/*
 * Gives reflective callers read and write access to `_i` on a func_vector4_common.Companion
 * receiver, reporting its name, owner class and getter descriptor.
 */
package glm_.func.common

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class frexp3(func_vector4_common: func_vector4_common.Companion) : MutablePropertyReference0(func_vector4_common) {
    override fun get(): Any = (receiver as func_vector4_common.Companion).`_i`
    override val name: String get() = "_i"
    override fun getOwner(): KDeclarationContainer = func_vector4_common.Companion::class
    override fun getSignature(): String = "get_i()I"
    /**
     * The cast to Number then toInt truncates fractions, so -1.7 becomes -1; null is rejected by
     * the cast with an exception.
     */
    override fun set(i: Any?) { (receiver as func_vector4_common.Companion).`_i` = (i as Number).toInt() }
}
