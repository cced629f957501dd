/*
 * Passes a MoreNavigationItem between components in the same process. sendMoreNavigation stores
 * the item as an extra on a local broadcast under a private action, and onReceive reads it back
 * and hands it to onMoreNavigationItem.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem

abstract class MoreNavigationReceiver : RegisteringReceiver() {

    companion object {
        private const val ACTION_MORE_NAVIGATION = "MoreNavigation"
        private const val INTENT_EXTRA_MORE_NAVIGATION = "MoreNavigationItem"

        fun sendMoreNavigation(context: Context, item: MoreNavigationItem) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_MORE_NAVIGATION).apply {
                // onReceive reads this back with getSerializableExtra, so the item must travel as
                // a Serializable extra.
                putExtra(INTENT_EXTRA_MORE_NAVIGATION, item)
            })
        }
    }

    override fun createIntentFilter(): IntentFilter {
        return IntentFilter(ACTION_MORE_NAVIGATION)
    }

    abstract fun onMoreNavigationItem(value: MoreNavigationItem)

    /**
     * A missing intent, a missing extra or a value of another type makes the safe cast yield null,
     * so the callback is skipped rather than failing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        (intent?.getSerializableExtra(INTENT_EXTRA_MORE_NAVIGATION) as? MoreNavigationItem)?.run {
            onMoreNavigationItem(this)
        }
    }

}
