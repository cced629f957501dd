package app.requests

import android.os.Build
import app.settings.DeviceManager
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The device's state as the services backend gets it: read from DeviceManager when the request
 * is made. Requests that also identify the device extend it.
 */
open class DeviceRequest {
    @get:JsonProperty("DeviceGUID")
    val deviceGUID: String? = DeviceManager.deviceToken

    @get:JsonProperty("PushToken")
    val pushToken: String? = DeviceManager.pushToken

    @get:JsonProperty("AllowPush")
    val allowPush: Boolean = DeviceManager.isPushAllowed

    @get:JsonProperty("AppVersion")
    val appVersion: String = DeviceManager.getAppVersion()

    @get:JsonProperty("OS")
    val os = "Android"

    @get:JsonProperty("OSVersion")
    val osVersion: String = Build.VERSION.RELEASE

    @get:JsonProperty("Model")
    val model: String = Build.MODEL
}
