/*
 * Delivers a tab id to subclasses through onNavigateTo for any broadcast carrying the Navigate
 * action.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class NavigateReceiver : RegisteringReceiver() {

    companion object {
        const val ACTION_NAVIGATE_TO = "Navigate"
        const val EXTRA_TAB = "NavigateTo"
    }

    override fun createIntentFilter(): IntentFilter {
        return IntentFilter(ACTION_NAVIGATE_TO)
    }

    abstract fun onNavigateTo(tabId: Int)

    /**
     * An intent without extras is ignored; if extras exist but EXTRA_TAB is absent, getInt falls
     * back to 0, so the callback still runs with 0.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.extras?.run {
            onNavigateTo(getInt(EXTRA_TAB, 0))
        }
    }

}
