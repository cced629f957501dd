package com.branotor.cloud.interfaces

/**
 * Each callback has an empty default, so implementers override only those they need.
 */
interface MXTCompletionHandler<S, F, P> {
    fun OnFailure(failure: F) {}

    fun OnProgress(progress: P) {} //Progress

    fun OnSuccess(success: S) {} //Data
}
