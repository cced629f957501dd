/*
 * Hides the shared loading dialog for its activity when invoked as a no-argument function.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.app.Activity
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver

internal class ToggleCatalogAction(private val activity: Activity) : () -> Unit {

    override fun invoke() {

        UIReceiver.sendDialog(activity, false)
    }
}
