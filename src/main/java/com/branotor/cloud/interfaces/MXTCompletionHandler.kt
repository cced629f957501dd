package com.branotor.cloud.interfaces

/**
 * Each callback has an empty default, so implementers override only those they need.
 */
interface MXTCompletionHandler<S, F, P> {
    fun OnFailure(failure: F) {}

    fun OnProgress(progress: P) {} //Progress

    fun OnSuccess(success: S) {} //Data

    /** Called back on the main thread (the default for a plain handler). */
    abstract class OnMainThread<S, F, P> : MXTCompletionHandler<S, F, P>

    /** Called back on a background (IO) thread. */
    abstract class OnBackgroundThread<S, F, P> : MXTCompletionHandler<S, F, P>

    /** Called back on the thread that finished the work. */
    abstract class ContinueOnCurrentCoroutineScope<S, F, P> : MXTCompletionHandler<S, F, P>
}
