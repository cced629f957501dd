/*
 * Handles permission requests that arrive through a receiver, which is registered in onResume and
 * unregistered in onPause, so requests are handled only while the activity is resumed. Each
 * request is narrowed to the permissions not yet granted. If background location is among them, a
 * disclosure dialog comes first, until a stored preference flag says it has been shown. After
 * that, only what can be asked at runtime is asked. Results return through
 * onRequestPermissionsResult, which answers the completion handler of the last stored request.
 */
package com.vallero.homeserviceswebkittemplate.base

import activity.BaseActivity
import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.managers.ARManager
import com.vallero.homeserviceswebkittemplate.shared.models.PermissionRequest
import com.vallero.homeserviceswebkittemplate.shared.receivers.PermissionRequestReceiver
import dialogs.AlertDialogBuilder

open class BackgroundLocationPermissionActivity : BaseActivity() {
    /**
     * Each incoming request overwrites this field, so only the most recent one is kept.
     * onRequestPermissionsResult answers it whatever request code comes back.
     */
    private var pendingRequest: PermissionRequest? = null

    // Preference key set once the background location disclosure has been shown
    private val backgroundLocationCheckedKey = "backgroundLocationChecked"

    /**
     * Created once per activity instance and reused across every resume and pause cycle.
     */
    private val permissionListener: PermissionRequestReceiver = object : PermissionRequestReceiver() {
        override fun onPermissionRequest(permissionRequest: PermissionRequest) {
            pendingRequest = permissionRequest
            // Collect only the permissions that are not granted yet
            val missingPermissions: ArrayList<String> = ArrayList()

            // The main permission is checked first, then the additional ones. For example, with
            // FINE granted and additional [BACKGROUND], only [BACKGROUND] is missing.
            for (permission in arrayOf(permissionRequest.permission) + permissionRequest.additionalPermissions) {
                if (ContextCompat.checkSelfPermission(
                        this@BackgroundLocationPermissionActivity,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    missingPermissions.add(permission)
                }
            }
            // When nothing is missing, the handler gets true at once and no system dialog appears.
            if (missingPermissions.isEmpty()) {
                permissionRequest.completionHandler?.invoke(permissionRequest.permission, true)
            } else if (missingPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // Once the disclosure has been shown, only what can be asked at runtime is asked.
                if (!isBackgroundLocationChecked()) {
                    showLocationDisclosureDialog(permissionRequest, missingPermissions)
                } else {
                    requestForegroundLocation(permissionRequest, missingPermissions)
                }
            } else if (permissionRequest.showRationale) {
                // The rationale needs all three conditions: the system suggests it, and both the
                // title and the message are non-empty. Otherwise the code falls through to the
                // plain request below.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this@BackgroundLocationPermissionActivity,
                        permissionRequest.permission
                    ) && permissionRequest.rationaleMessage.isNotEmpty() && permissionRequest.rationaleTitle.isNotEmpty()
                ) {
                    Log.d("PERMISSION", "Permission Rationale Showing")
                    showRationaleDialog(permissionRequest)
                    // Returning here keeps the runtime request from being fired as well while the
                    // rationale dialog is open.
                    return
                }
                Log.d("PERMISSION", "Requesting Permissions Generically")
                ActivityCompat.requestPermissions(
                    this@BackgroundLocationPermissionActivity,
                    missingPermissions.toTypedArray(),
                    permissionRequest.requestCode
                )
            } else {
                Log.d("PERMISSION", "Requesting Permissions Generically")
                ActivityCompat.requestPermissions(
                    this@BackgroundLocationPermissionActivity,
                    missingPermissions.toTypedArray(),
                    permissionRequest.requestCode
                )
            }
        }
    }

    /**
     * The default is false, so the first request that includes background location shows the
     * disclosure.
     */
    fun isBackgroundLocationChecked(): Boolean {
        return getSharedPreferences("templatePreferences", MODE_PRIVATE)
            .getBoolean(this.backgroundLocationCheckedKey, false)
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory value changes at once. A later
     * isBackgroundLocationChecked call therefore sees true straight away.
     */
    fun markBackgroundLocationChecked() {
        getSharedPreferences("templatePreferences", MODE_PRIVATE)
            .edit()
            .putBoolean(this.backgroundLocationCheckedKey, true)
            .apply()
    }

    /**
     * From API 30 background location is granted only on the app's settings page, so the runtime
     * request leaves it out. With nothing left to ask, the request is answered at once.
     */
    private fun requestForegroundLocation(permissionRequest: PermissionRequest, missingPermissions: ArrayList<String>) {
        // On API 30 and up, missing [FINE, BACKGROUND] becomes [FINE]. Missing [BACKGROUND] alone
        // becomes empty, so the handler is called with true.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            missingPermissions - Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            missingPermissions
        }
        if (permissions.isEmpty()) {
            permissionRequest.completionHandler?.invoke(permissionRequest.permission, true)
        } else {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), permissionRequest.requestCode)
        }
    }

    /**
     * This dialog can be cancelled. The settings button does not dismiss it, and only the deny
     * button stores the flag.
     */
    private fun showBackgroundSettingsDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_permission_request)
        val settingsButton = dialog.findViewById<Button>(R.id.settings)
        val denyButton = dialog.findViewById<Button>(R.id.denyButton)
        settingsButton.setOnClickListener(View.OnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The package: URI points the details screen at this app rather than a general
            // settings list.
            intent.data = Uri.parse("package:" + this.packageName)
            // These flags open settings in its own task and keep it out of the back history and
            // the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(intent)
        })
        denyButton.setOnClickListener(View.OnClickListener {
            markBackgroundLocationChecked()
            dialog.dismiss()
        })
        dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        dialog.show()
    }

    private fun showLocationDisclosureDialog(
        permissionRequest: PermissionRequest,
        missingPermissions: ArrayList<String>
    ) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so the user has to press one of the two buttons. Both
        // buttons dismiss it, and the dismiss listener then stores the flag. The disclosure is
        // therefore shown once per stored preference.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_permission_request)
        val settingsButton = dialog.findViewById<Button>(R.id.settings)
        // The layout is shared with the settings dialog, so its button labels and texts are
        // overwritten here for the disclosure.
        settingsButton.text = getString(R.string.next)
        val denyButton = dialog.findViewById<Button>(R.id.denyButton)
        denyButton.text = getString(R.string.cancel)
        dialog.findViewById<TextView>(com.branotor.cloud.R.id.title).text =
            getString(R.string.location_disclosure_dialog_title)
        dialog.findViewById<TextView>(R.id.body).text =
            getString(R.string.location_disclosure_dialog_body)
        settingsButton.setOnClickListener(View.OnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d("PERMISSION", "Attempting to open background location dialog for Android 11 and up")
                // The settings dialog and the runtime request for the remaining permissions both
                // start from this one click.
                showBackgroundSettingsDialog()
                requestForegroundLocation(permissionRequest, missingPermissions)
            } else {
                // Below API 30, background location can still be asked at runtime, so the full
                // missing list is requested. The rationale check mirrors the one in the receiver.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        permissionRequest.permission
                    ) && permissionRequest.rationaleMessage.length > 0 && permissionRequest.rationaleTitle.length > 0
                ) {
                    Log.d("PERMISSION", "Permission Rationale Showing")
                    showRationaleDialog(permissionRequest)
                } else {
                    Log.d("PERMISSION", "Requesting Permissions Generically")
                    ActivityCompat.requestPermissions(
                        this, missingPermissions.toTypedArray(),
                        permissionRequest.requestCode
                    )
                }
            }
            // Dismissing here runs the dismiss listener, so the flag is stored after either path.
            dialog.dismiss()
        })
        denyButton.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        // Placing the flag on dismiss covers both buttons with a single listener.
        dialog.setOnDismissListener { markBackgroundLocationChecked() }
        dialog.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        dialog.show()
    }

    /**
     * Neither button calls the request's completion handler. The positive button opens this app's
     * details settings, and the neutral button only shows a toast.
     */
    fun showRationaleDialog(permissionRequest: PermissionRequest) {
        AlertDialogBuilder(this)
            .setTitle(permissionRequest.rationaleTitle)
            .setMessage(permissionRequest.rationaleMessage)
            .setPositiveButton(
                "Settings"
            ) { _, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + this.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                startActivity(intent)
            }
            .setNeutralButton(
                "Close"
            ) { _, _ ->
                Toast.makeText(
                    this,
                    "Permission denied",
                    Toast.LENGTH_SHORT
                ).show()
            }
            .show()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onPause() {
        // Unregistering before super.onPause stops new requests from reaching an activity that is
        // leaving the foreground.
        permissionListener.unregister(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val request = pendingRequest
        if (request != null) {
            // Only grantResults[0] decides the answer. An empty array, which Android delivers when
            // the request is interrupted, counts as denied.
            request.completionHandler?.invoke(
                request.permission,
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Registering on every resume pairs with the unregister in onPause, so the receiver is
        // never registered twice.
        permissionListener.register(this)
        if (ARManager.launchPending) {
            // Posting to the main looper defers resumeLaunch until onResume has returned and the
            // activity is fully resumed.
            Handler(Looper.getMainLooper()).post(Runnable {
                ARManager.resumeLaunch(this)
            })
        }
    }
}
