/*
 * Does nothing when invoked; a no-argument, no-op action.
 */
package com.branotor.cloud.fragment

internal object LowerProductAction : () -> Unit {
    override fun invoke() {
    }
}
