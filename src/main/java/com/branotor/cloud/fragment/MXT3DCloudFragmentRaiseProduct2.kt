/*
 * A no-op callback for wherever a () -> Unit action is required.
 */
package com.branotor.cloud.fragment

internal object MXT3DCloudFragmentRaiseProduct2 : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
