/*
 * Sends an in-process IdGenerated broadcast through LocalBroadcastManager. The receiver side stays
 * abstract, so subclasses must supply both the intent filter and onReceive.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class IdGeneratedReceiver : RegisteringReceiver() {

    companion object {
        const val ACTION_ID_GENERATED = "IdGenerated"

        fun send(context: Context) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_ID_GENERATED))
        }
    }

}
