/*
 * Keeps, per lifecycle owner, a list of CompletionData handlers. Subscribing for an owner that is
 * already destroyed is ignored, and an owner's whole list is dropped on its ON_DESTROY event.
 */
package com.vallero.homeserviceswebkittemplate.managers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Hands CompletionData to the handlers subscribed for a lifecycle owner, while that owner lives.
 */
class EventDispatcher {
    val bus = Bus()

    class Bus {
        private val handlers = mutableMapOf<LifecycleOwner, MutableList<(CompletionData) -> Unit>>()

        fun subscribe(owner: LifecycleOwner, handler: (CompletionData) -> Unit) {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
            if (!handlers.containsKey(owner)) {
                // An observer is added only with an owner's first handler, so each owner has one
                // removal observer.
                owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) handlers.remove(owner)
                })
            }
            handlers.getOrPut(owner) { mutableListOf() }.add(handler)
        }
    }
}
