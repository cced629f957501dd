/*
 * Shows a switch that mirrors whether push is allowed and writes each checked-state change back
 * through DeviceManager.setAllowPush. Turning the switch on happens directly. Turning it off goes
 * through a confirmation dialog: the touch listener swallows the release while the switch is on,
 * and the dialog's Disable button unchecks it in code, which fires the same change listener.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.fragment.app.Fragment
import dialogs.AlertDialogBuilder as AppDialogBuilder
import app.settings.DeviceManager
import com.bobsfurniture.retail.R
import ids.ViewIds

class NotificationPreferencesFragment : Fragment() {

    /*
    region private functions
    -----------------------------------------------------------------
    */
    private fun confirmDisableNotifications(view: View, v: View?, event: MotionEvent): Boolean {
        // Only the release of a touch on a checked switch is intercepted; down and move events,
        // and any touch on an unchecked switch, pass through.
        if (event.actionMasked == MotionEvent.ACTION_UP && view.findViewById<Switch>(ViewIds.notificationSwitch).isChecked) {
            AppDialogBuilder(view.context)
                .setTitle("Disable Notifications")
                .setMessage("Are you sure you want to disable push notifications?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Disable") { di, i ->
                    uncheckNotificationSwitch(view, di, i)
                }
                .show()

            // Consuming the event stops the switch from toggling itself, so it stays on unless
            // Disable is pressed; Cancel just closes the dialog.
            return true
        }

        return false
    }

    private fun uncheckNotificationSwitch(view: View, di: DialogInterface, i: Int) {
        val notificationSwitch = view.findViewById<Switch>(ViewIds.notificationSwitch)
        // Setting isChecked triggers the checked-change listener, which stores the new value.
        notificationSwitch.isChecked = false
    }

    private fun onNotificationToggled(button: CompoundButton, isChecked: Boolean) {
        DeviceManager.setAllowPush(isChecked)
    }
    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region lifecycle
    -----------------------------------------------------------------
    */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notification_preferences, container, false)

        view.findViewById<Switch>(ViewIds.notificationSwitch).apply {
            // The saved value is applied before the listeners are attached, so filling in the
            // switch does not call setAllowPush.
            isChecked = DeviceManager.isPushAllowed
            setOnTouchListener { v, event ->
                confirmDisableNotifications(view, v, event)
            }
            setOnCheckedChangeListener { button, isChecked ->
                onNotificationToggled(button, isChecked)
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /*
    endregion
    -----------------------------------------------------------------
    */
}
