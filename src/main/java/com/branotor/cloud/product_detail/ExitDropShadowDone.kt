/*
 * Completion passed to each exit drop animation; invoking it has no effect.
 */
package com.branotor.cloud.product_detail

internal object ExitDropShadowDone: () -> Unit {
    override fun invoke() {
    }
}
