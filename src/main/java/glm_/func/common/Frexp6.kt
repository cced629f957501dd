/*
 * Turns the `_i` property of the receiving func_vector4_common.Companion into a mutable property
 * reference whose get and set operate on that receiver.
 */
package glm_.func.common

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class frexp6(func_vector4_common: func_vector4_common.Companion) : MutablePropertyReference0(func_vector4_common) {
    override fun get(): Any = (receiver as func_vector4_common.Companion).`_i`
    override val name: String get() = "_i"
    override fun getOwner(): KDeclarationContainer = func_vector4_common.Companion::class
    override fun getSignature(): String = "get_i()I"
    /**
     * Conversion goes through Number.toInt, so a Double of 4.2 stores 4; null or non-numeric input
     * throws before any assignment.
     */
    override fun set(i: Any?) { (receiver as func_vector4_common.Companion).`_i` = (i as Number).toInt() }
}
