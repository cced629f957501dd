/*
 * Carries an inbox-updated signal with no extras inside the process: sendInboxUpdated posts the
 * action locally, and a subclass registered in the default local mode gets onInboxUpdated.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class InboxUpdatedReceiver : RegisteringReceiver() {

    companion object {
        const val ACTION_INBOX_UPDATED = "InboxUpdated"
		
		fun sendInboxUpdated(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_INBOX_UPDATED))
        }
    }

    override fun createIntentFilter(): IntentFilter {
        return IntentFilter(ACTION_INBOX_UPDATED)
    }

    abstract fun onInboxUpdated()

    /**
     * Context and intent are ignored, since the filter admits only the one action and the
     * broadcast carries no data.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        onInboxUpdated()
    }

}
