package glm_.func.common

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class frexp5(func_vector4_common: func_vector4_common.Companion) : MutablePropertyReference0(func_vector4_common) {
    override fun get(): Any = (receiver as func_vector4_common.Companion).`_i`
    override val name: String get() = "_i"
    override fun getOwner(): KDeclarationContainer = func_vector4_common.Companion::class
    override fun getSignature(): String = "get_i()I"
    /**
     * Fractional input is truncated toward zero by toInt, so 7.5 stores 7; a non-Number argument
     * causes a cast exception instead.
     */
    override fun set(i: Any?) { (receiver as func_vector4_common.Companion).`_i` = (i as Number).toInt() }
}
