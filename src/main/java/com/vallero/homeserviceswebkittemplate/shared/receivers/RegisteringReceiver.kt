/*
 * Serves as the base for the app's dynamic receivers: each subclass supplies its IntentFilter, and
 * register and unregister attach it either to the in-process LocalBroadcastManager or to the
 * Context. Callers must pass the same useLocalBroadcast flag to unregister as to register, because
 * each path removes the receiver only from its own registry.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class RegisteringReceiver : BroadcastReceiver() {
    /**
     * Called anew on every register, so each registration gets a freshly built filter.
     */
    abstract fun createIntentFilter(): IntentFilter

    // Uses LocalBroadcastManager by default, otherwise registers with the context directly, for
    // this app's broadcasts only
    fun register(context: Context, useLocalBroadcast: Boolean = true) {
        if (useLocalBroadcast) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, createIntentFilter())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            // Only senders holding this app's own signature permission reach it
            context.registerReceiver(this, createIntentFilter(), "${context.packageName}.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    /**
     * When useLocalBroadcast is false, Context.unregisterReceiver throws IllegalArgumentException
     * if the receiver was not registered with the Context.
     */
    fun unregister(context: Context, useLocalBroadcast: Boolean = true) {
        if (useLocalBroadcast) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        } else {
            context.unregisterReceiver(this)
        }
    }
}
