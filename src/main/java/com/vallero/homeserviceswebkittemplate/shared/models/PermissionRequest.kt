package com.vallero.homeserviceswebkittemplate.shared.models

import android.Manifest
import android.text.TextUtils

import androidx.annotation.Keep

import java.io.Serializable

import callbacks.Function2Callback

/**
 * Describes a permission to request, together with the rationale that may be shown to the user.
 *
 * @property [permission] The permission being requested.
 * @property [requestCode] The request code associated with the permission being requested.
 * @property [showRationale] Whether or not the rationale for the permissions requested needs
 * to be shown to the user before prompting for access (default is true).
 * @constructor Create [PermissionRequest]
 */
@Keep
class PermissionRequest(
        val permission: String,
        val requestCode: Int,
        var title: String? = null,
        var message: String? = null,
        var additionalPermissionsToRequest: Array<String>? = null,
        val showRationale: Boolean = true
) : Serializable {
    var rationaleTitle: String = when (permission) {
        Manifest.permission.ACCESS_FINE_LOCATION -> ""
        Manifest.permission.CAMERA -> "Access Camera"
        Manifest.permission.RECORD_AUDIO -> "Access Microphone"
        else -> "Access Permission"
    }
        private set

    var rationaleMessage: String =  when (permission) {
        Manifest.permission.ACCESS_FINE_LOCATION -> ""
        Manifest.permission.CAMERA -> "The camera is used to view the products in your own space."
        Manifest.permission.RECORD_AUDIO -> "Video chat requires access to the microphone."
        else -> "Access is being requested to allow the app to function correctly. If denied, the app may have unexpected behaviors."
    }
        private set

    var additionalPermissions: Array<String> = additionalPermissionsToRequest ?: arrayOf()

    var completionHandler: Function2Callback<String, Boolean, Unit>? = null

    init {

        if (!TextUtils.isEmpty(title)) {
            rationaleTitle = title!!
        }
        if (!TextUtils.isEmpty(message)) {
            rationaleMessage = message!!
        }
    }
}
