/*
 * Keeps the device token, push token and push preference in SharedPreferences and runs device
 * registration calls to a REST service one at a time. When idle, enqueueRequest starts a request
 * at once. Otherwise it queues the request. Each task's onPostExecute calls its completion and
 * then processNextRequest, which starts the next queued request or clears the busy flag. A request
 * enrolls when no device token is stored and otherwise reports device state. A successful
 * enrollment stores the returned GUID, so later requests report state instead. Until init runs,
 * getters return their defaults and setters do nothing. The tasks read
 * ConfigurationsManager.instance, so that must be initialized first.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.velrevio.mxt_ecomm_shared_android.models.response.Response
import com.velrevio.mxt_ecomm_shared_android.network.RestClient
import app.requests.DeviceRequest
import app.requests.EventRequest
import app.responses.DeviceEnrollmentResponse
import java.util.LinkedList

object DeviceManager {
    private var preferences: SharedPreferences? = null

    /**
     * Stays "1.0" when the version lookup throws or versionName is null.
     */
    private var appVersion : String = "1.0"

    /**
     * Holds a queued request's callback until its turn comes.
     */
    private data class RegistrationRequest(val completion: ((Response?) -> Unit)? = null)

    private val pendingRequests = LinkedList<RegistrationRequest>()

    /**
     * Set when a request starts and cleared only when the queue is empty after a request finishes,
     * so at most one registration is in flight.
     */
    private var registering = false

    fun init(context: Context) {
        preferences = context.getSharedPreferences("device_preferences", Context.MODE_PRIVATE)
        try {
            appVersion = context.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: "1.0"
        } catch (e: Exception) {
            Log.d("ShopApp", "Unable to determine app version number", e)
        }
    }

    val isPushAllowed: Boolean get() {
        // Push counts as allowed when the key was never written or init has not run.
        return preferences?.getBoolean("allow_push", true) ?: true
    }

    fun setDeviceToken(token: String?) {
        preferences?.edit()?.putString("device_token", token)?.apply()
    }

    fun setPushToken(token: String?) {
        preferences?.edit()?.putString("push_token", token)?.apply()
    }

    fun getAppVersion(): String {
        return appVersion
    }

    private fun processNextRequest() {
        if (!pendingRequests.isEmpty()) {
            // The flag stays true while queued work is handed straight to the next request.
            val nextRequest = pendingRequests.poll()
            executeRequest(nextRequest.completion)
        }
        else {
            this.registering = false
        }
    }

    val deviceToken: String? get() {
        return preferences?.getString("device_token", null)
    }

    val pushToken: String? get() {
        return preferences?.getString("push_token", null)
    }

    fun enqueueRequest (completion: ((Response?) -> Unit)? = null) {
        if (pendingRequests.isEmpty() && !this.registering) {
            this.registering = true
            executeRequest(completion)
        }
        else pendingRequests.add(DeviceManager.RegistrationRequest(completion))
    }

    private fun executeRequest(completion: ((Response?) -> Unit)?) {
        // A null or empty stored token means the device is not enrolled yet.
        if (TextUtils.isEmpty(deviceToken)) {
            EnrollDeviceTask(completion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceRequest())
        } else {
            ReportDeviceStateTask(completion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceRequest())
        }
    }

    fun registerPushToken(token: String?, completion: ((Response?) -> Unit)? = null) {
        setPushToken(token)
        enqueueRequest(completion)
    }

    fun sendEvent(eventRequest: EventRequest) {
        // Events do not go through the registration queue. Each one runs at once on the thread
        // pool.
        MessageEventTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eventRequest)
    }

    fun setAllowPush(allow: Boolean) {
        preferences?.edit()?.putBoolean("allow_push", allow)?.apply()
        // A changed preference is reported to the server through the queue, with no completion.
        enqueueRequest()
    }

    class EnrollDeviceTask(private val completion: ((Response?) -> Unit)?) : AsyncTask<DeviceRequest, Int, DeviceEnrollmentResponse?>() {
        override fun doInBackground(vararg params: DeviceRequest): DeviceEnrollmentResponse? {
            return try {
                RestClient.RequestBuilder()
                        .setUrl("${ConfigurationsManager.instance.servicesBaseUrl}/DeviceEnrollment.svc/enrollDevice")
                        .setAccept("application/json")
                        .setContentType("application/json")
                        .setBody(params[0])
                        .open()
                        .readAs(DeviceEnrollmentResponse::class.java)
            } catch (e: Exception) {
                // Failures are logged and turned into null, so onPostExecute still runs and the
                // queue keeps moving.
                Log.d("ShopApp","EnrollDeviceTask: Unable to get response", e)
                null
            }
        }

        override fun onPostExecute(result: DeviceEnrollmentResponse?) {
            // The token is stored only when a GUID came back. After a failed enrollment the token
            // stays empty, so the next request enrolls again.
            if (result?.deviceGUID != null) {
                setDeviceToken(result.deviceGUID)
            }

            this.completion?.invoke(result)
            // AsyncTask runs onPostExecute on the main thread, so the completion runs there before
            // the next queued request starts.
            processNextRequest()
        }
    }

    class ReportDeviceStateTask(private val completion: ((Response?) -> Unit)?) : AsyncTask<DeviceRequest, Int, Response?>() {
        override fun doInBackground(vararg params: DeviceRequest): Response? {
            return try {
                RestClient.RequestBuilder()
                        .setUrl("${ConfigurationsManager.instance.servicesBaseUrl}/DeviceEnrollment.svc/reportDeviceState")
                        .setAccept("application/json")
                        .setContentType("application/json")
                        .setBody(params[0])
                        .open()
                        .readAs(Response::class.java)
            } catch (e: Exception) {
                Log.d("ShopApp","ReportDeviceStateTask: Unable to get response", e)
                null
            }
        }

        override fun onPostExecute(response: Response?) {
            this.completion?.invoke(response)
            processNextRequest()
        }
    }

    class MessageEventTask() : AsyncTask<EventRequest, Int, Void>() {
        override fun doInBackground(vararg params: EventRequest?): Void? {
            try {
                val status = RestClient.RequestBuilder()
                        .setUrl("${ConfigurationsManager.instance.servicesBaseUrl}/Messaging.svc/registerEvent")
                        .asJson()
                        .setBody(params[0])
                        .open()
                        .responseCode
                // Only the HTTP status is logged. There is no response body and no callback.
                Log.d("MessageManager", "Message Event Task Status: $status")
            } catch (e: Exception) {
                Log.d("MessageManager", "Unable to set message state", e)
            }
            return null
        }
    }
}
