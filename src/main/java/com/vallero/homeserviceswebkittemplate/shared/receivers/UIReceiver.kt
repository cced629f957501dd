/*
 * Sends UI requests, either show a message or toggle a dialog, as app-wide broadcasts whose action
 * names embed the package name, and dispatches them to onShowMessage or onToggleDialog. Senders
 * use context.sendBroadcast rather than LocalBroadcastManager, so a subclass must be registered
 * with useLocalBroadcast set to false to hear them.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication

abstract class UIReceiver : RegisteringReceiver() {

    companion object {
        /**
         * Lazy because the package name comes from WebkitApplication's instance, which must exist
         * by first use; the string is then fixed for the process. For example, package com.example
         * gives showMessage__UI__com.example.
         */
        private val showMessageAction = lazy { "showMessage__UI__${WebkitApplication.getInstance().packageName}" }
        private val toggleDialogAction = lazy { "toggleDialog__UI__${WebkitApplication.getInstance().packageName}" }
		
		private fun resolveShowMessageAction(): String {
            return showMessageAction.value
        }
		
		private fun resolveToggleDialogAction(): String {
            return toggleDialogAction.value
        }

        fun sendMessage(context: Context, message: String) {
            val intent = Intent(resolveShowMessageAction()).apply {
                putExtra("messageText", message)
            }
            // The broadcast names no target package, so which receivers get it depends on how they
            // registered.
            context.sendBroadcast(intent)
        }

        fun sendDialog(context: Context, displayDialog: Boolean, dialogMessage: String? = null) {
            val intent = Intent(resolveToggleDialogAction()).apply {
                putExtra("dialogMessage", dialogMessage)
                putExtra("displayDialog", displayDialog)
            }
            context.sendBroadcast(intent)
        }
    }

    /**
     * Resolving the actions here forces the lazy values, so register also needs WebkitApplication
     * to be available.
     */
    override fun createIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(resolveShowMessageAction())
            addAction(resolveToggleDialogAction())
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.run {
            when (intent.action) {
                // A missing message text becomes an empty string. In the dialog branch, a missing
                // flag reads as false and a missing message as null.
                resolveShowMessageAction() -> onShowMessage(getStringExtra("messageText") ?: "")
                resolveToggleDialogAction() -> onToggleDialog(getStringExtra("dialogMessage"), getBooleanExtra("displayDialog", false))
            }
        }
    }

    abstract fun onShowMessage(message: String)

    abstract fun onToggleDialog(dialogMessage: String?, displayDialog: Boolean)

}
