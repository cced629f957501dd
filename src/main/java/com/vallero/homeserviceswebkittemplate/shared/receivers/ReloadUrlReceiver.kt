/*
 * Routes two commands, reload and load-URL, to one receiver. Only load-URL has a sender here. Both
 * actions share one filter, and onReceive picks the callback by the intent's action.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class ReloadUrlReceiver : RegisteringReceiver() {

    companion object {
        const val ACTION_RELOAD = "reload"
        const val ACTION_LOAD_URL = "loadURL"
        const val EXTRA_URL = "url"

        fun sendLoadUrl(context: Context, url: String?) {
            // A null url sends nothing. onLoadUrl can still get null if another sender posts
            // ACTION_LOAD_URL without the extra, because getStringExtra then returns null.
            url?.let { actualUrl ->
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_LOAD_URL).apply {
                    putExtra(EXTRA_URL, actualUrl)
                })
            }
        }
    }

    override fun createIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(ACTION_RELOAD)
            addAction(ACTION_LOAD_URL)
        }
    }

    abstract fun onReload()

    abstract fun onLoadUrl(url: String?)

    /**
     * Any action other than these two falls through the when and is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            when (intent.action) {
                ACTION_RELOAD -> onReload()
                ACTION_LOAD_URL -> onLoadUrl(intent.getStringExtra(EXTRA_URL))
            }
        }
    }

}
