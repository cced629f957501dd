/*
 * Provides get and set access to the companion's `_i` Int through MutablePropertyReference0,
 * naming it `_i` and describing its getter as get_i()I.
 */
package glm_.func.common

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class frexp8(func_vector4_common: func_vector4_common.Companion) : MutablePropertyReference0(func_vector4_common) {
    override fun get(): Any = (receiver as func_vector4_common.Companion).`_i`
    override val name: String get() = "_i"
    override fun getOwner(): KDeclarationContainer = func_vector4_common.Companion::class
    override fun getSignature(): String = "get_i()I"
    /**
     * The argument is cast to Number and truncated with toInt, so -0.5 stores 0; null or a
     * non-Number throws.
     */
    override fun set(i: Any?) { (receiver as func_vector4_common.Companion).`_i`= (i as Number).toInt() }
}
