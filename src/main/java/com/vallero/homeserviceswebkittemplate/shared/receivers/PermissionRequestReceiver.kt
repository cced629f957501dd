/*
 * Relays a PermissionRequest from a sender to a listener in the same process.
 * sendPermissionRequest wraps the request in a local broadcast under a private action name, and
 * onReceive unpacks it for onPermissionRequest.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest

abstract class PermissionRequestReceiver : RegisteringReceiver() {

    companion object {
        /**
         * Kept private, so this action string is used only by the companion's sender and this
         * class's filter; other code has to go through sendPermissionRequest.
         */
        private val requestPermissionAction = "requestPermission"
        private val permissionDataExtra = "permissionData"

        fun sendPermissionRequest(context: Context, permissionRequest: PermissionRequest) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(requestPermissionAction).apply {
                putExtra(permissionDataExtra, permissionRequest)
            })
        }
    }

    override fun createIntentFilter(): IntentFilter {
        return IntentFilter(requestPermissionAction)
    }

    abstract fun onPermissionRequest(permission: PermissionRequest)

    /**
     * Requests whose extra is missing or not a PermissionRequest are dropped silently by the safe
     * cast.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        (intent?.getSerializableExtra(permissionDataExtra) as? PermissionRequest)?.run {
            onPermissionRequest(this)
        }
    }

}
