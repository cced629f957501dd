/*
 * Shows and hides a loading overlay on the current activity and shows message dialogs, both
 * through a UIReceiver. showLoading and hideLoading only register and unregister that receiver
 * with the given context. The overlay itself is created or dismissed in its onToggleDialog
 * callback, and dialogs are shown in onShowMessage.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.receivers.UIReceiver
import com.velrevio.mxt_ecomm_shared_android.views.LoadingOverlayView
import dialogs.AlertDialogBuilder as MessageDialogBuilder
import app.settings.ConfigurationsManager
import java.lang.ref.WeakReference

/**
 * Controls displaying of the loading overlay view and of message dialogs
 */
object LoadingIndicatorManager {
    /**
     * Held weakly so this singleton does not keep the overlay, created on an activity, alive; null
     * means no overlay is tracked.
     */
    private var progressDialogRef: WeakReference<LoadingOverlayView>? = null

    fun showLoading(context: Context) {
        receiver.register(context, false)
    }

    fun hideLoading(context: Context) {
        receiver.unregister(context, false)
    }

    private val receiver = object : UIReceiver() {
        override fun onShowMessage(message: String) {
            WebkitApplication.getInstance().currentActivity?.let {
                MessageDialogBuilder(it).setMessage(message).setNeutralButton("Close", null).show()
            }
        }

        override fun onToggleDialog(dialogId: String?, show: Boolean) {
            if (!show) {
                progressDialogRef?.get()?.dismiss()
                progressDialogRef = null
            } else {
                // Shows a new overlay only if none is tracked or the tracked one was collected, so
                // repeated show requests do not stack overlays.
                if (progressDialogRef?.get() == null) {
                    WebkitApplication.getInstance().currentActivity?.apply {
                        LoadingOverlayView.show(this).also { instance ->
                            instance.progressColor = ConfigurationsManager.factory.instance.accentColor
                        }.also {
                            progressDialogRef = WeakReference(it)
                        }
                    }
                }
            }
        }
    }
}
