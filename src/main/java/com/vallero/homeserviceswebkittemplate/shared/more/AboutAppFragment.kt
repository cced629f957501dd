/*
 * Shows an about screen that fills a header, subtext, app version, push token and device ID from
 * the configuration and device managers. The token and ID rows are hidden when their feature flags
 * are off. Long-pressing either row copies its value to the clipboard and shows a toast, and
 * tapping the logo ten times opens the debug key dialog. All wiring happens once in onCreateView,
 * and the only state kept between events is the logo tap counter.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.debug.DebugActivity
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager

class AboutAppFragment : Fragment() {

    /*
    region variables
    -----------------------------------------------------------------
    */
    private var tapCount = 0
    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region private functions
    -----------------------------------------------------------------
    */
    private fun copyToClipboard(label: String, text: String) {
        val clipData = ClipData.newPlainText(label, text)
        // The safe call and the as? cast mean that a detached fragment or a missing service skips
        // the copy instead of throwing.
        val clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboardManager?.setPrimaryClip(clipData)

        Toast.makeText(context, "Copied to clipboard!", Toast.LENGTH_SHORT).show()
    }

    private fun onPushTokenLongClick(view: View?): Boolean {
        val pushToken = DeviceManager.pushToken
        // A null token is copied as an empty string, so the clipboard is still replaced and the
        // toast still shows.
        copyToClipboard("Push Token", pushToken ?: "")
        // Returning false leaves the long click unconsumed, so the view's own long-press handling
        // still runs after the copy; the device ID handler below does the same.
        return false
    }

    private fun onDeviceIdLongClick(view: View?): Boolean {
        val deviceId = DeviceManager.deviceToken
        copyToClipboard("Device ID", deviceId ?: "")
        return false
    }

    private fun onLogoClick(view: View?) {
        // The counter lives only in this fragment instance and is capped at 10. The ninth tap
        // gives 9 and nothing happens, the tenth gives 10 and opens the dialog, and the eleventh
        // stays at min(11, 10) = 10, so the dialog opens again on every further tap.
        tapCount = (tapCount + 1).coerceAtMost(10)

        if (tapCount == 10) {
            activity?.let {
                DebugActivity.showKeyDialog(it)
            }
        }
    }
    /*
    endregion
    -----------------------------------------------------------------
    */

    /*
    region lifecycle
    -----------------------------------------------------------------
    */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about_app, container, false)

        view.findViewById<AppCompatTextView>(R.id.aboutAppHeader)?.apply {
            text = ConfigurationsManager.factory.instance.header
        }

        view.findViewById<AppCompatTextView>(R.id.aboutAppSubtext)?.apply {
            text = ConfigurationsManager.factory.instance.subtext
        }

        // Any exception while reading package info, such as an unknown package name, is only
        // logged, and the version view keeps its layout text.
        try {
            val packageInfo =
                context
                    ?.packageManager
                    ?.getPackageInfo(context?.packageName ?: "", 0)

            packageInfo?.versionName?.also {
                view.findViewById<AppCompatTextView>(R.id.versionNumber)?.apply {
                    val versionString = String.format(
                        getString(R.string.version_format, it)
                    )
                    text = versionString
                }
            }
        } catch (e: Exception) {
            Log.d("WebkitTemplate", "Unable to get version number")
        }

        view.findViewById<AppCompatTextView>(R.id.pushToken)?.apply {
            // Shows "N/A" when no value is stored, while the long-press copy uses an empty string
            // for the same case.
            text = DeviceManager.pushToken ?: "N/A"
        }
        view.findViewById<AppCompatTextView>(R.id.deviceId)?.apply {
            text = DeviceManager.deviceToken ?: "N/A"
        }

        // Visibility follows the flag, but the long-click listener is attached either way; a GONE
        // row cannot be pressed, so the listener only acts while the row is shown.
        view.findViewById<View>(R.id.pushTokenContainer)?.apply {
            visibility = if (FeaturesManager.isMessagingEnabled) { View.VISIBLE } else { View.GONE }
            setOnLongClickListener {
                onPushTokenLongClick(it)
            }
        }

        view.findViewById<View>(R.id.deviceIdContainer)?.apply {
            visibility = if (FeaturesManager.isUsingFeatures) { View.VISIBLE } else { View.GONE }
            setOnLongClickListener {
                onDeviceIdLongClick(it)
            }
        }

        view.findViewById<View>(R.id.magneticLogo)?.setOnClickListener {
            onLogoClick(it)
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
