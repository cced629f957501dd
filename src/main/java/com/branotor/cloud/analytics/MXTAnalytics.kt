/*
 * Buffers analytics events in memory as JSON and hands them in batches to WorkManager, which posts
 * each batch over HTTPS. CreateNewEvent fills each event with app, device and locale fields and
 * appends it to a shared JSONArray. createAnalytics drains that array into a batch in two cases:
 * when the byte tally passes a threshold, or when the 20-second main-thread timer fires. Both
 * paths change the array and the byte counter while holding the same lock. The timer only runs
 * between Start and Stop, and the worker maps the HTTP outcome to success, retry or failure.
 */
package com.branotor.cloud.analytics

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.branotor.cloud.assets.MXTManifestManager
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.branotor.cloud.logging.MXTLogging
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class MXTAnalytics {
    companion object{
        /**
         * Bound to the main looper, so timed flushes run createAnalytics on the main thread.
         */
        private val analyticshandler: Handler = Handler(Looper.getMainLooper())
        // Flushes queued events every 20 seconds and reschedules itself
        private val analyticsTimer: Runnable = object:Runnable{
            override fun run(){
                try{
                    createAnalytics()
                }
                finally {
                    // Rescheduled in finally so the loop keeps going even if createAnalytics
                    // throws.
                    analyticshandler.postDelayed(this, 20000)
                }
            }
        }

        public var packageInfo: PackageInfo? = null
        /**
         * Shared by every request, so a batch waits in WorkManager until a network connection
         * exists.
         */
        val constraints = Constraints.Builder().setRequiredNetworkType(
            NetworkType.CONNECTED).build()
        /**
         * Running total of serialized bytes for events queued since the last drain;
         * createAnalytics resets it to zero.
         */
        private var currentByteCount: Int = 0;
        var deviceID: String = ""
        /**
         * Stays -1 until set by a caller, which makes screen_size read "-1x-1".
         */
        public var screenWidth: Int = -1
        public var screenHeight: Int = -1

        var jsonArray = JSONArray()
        private val sharedCounterLock: ReentrantLock = ReentrantLock()

        @JvmStatic
        public fun CreateNewEvent(sender: String, group: String, action: com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum, name: String, value: String){
            try{
                sharedCounterLock.lock()
                // An event missing a sender, group or name is dropped without any log; value may
                // be empty.
                if(sender.isNotEmpty() && group.isNotEmpty() && name.isNotEmpty()) {
                    val newAnalyticsEvent = com.branotor.cloud.analytics.MXTEvent(
                        sender,
                        group,
                        action,
                        name,
                        value
                    );
                    // Falls back to "-1" while packageInfo has not been assigned.
                    newAnalyticsEvent.app_version =
                        (if (packageInfo != null) packageInfo!!.versionName else "-1")
                    newAnalyticsEvent.language =
                        Locale.getDefault().isO3Language
                    newAnalyticsEvent.device_id = deviceID
                    val manufacturer = Build.MANUFACTURER
                    val model = Build.MODEL
                    // The check is case-sensitive: manufacturer "Acme" with model "Acme X1" gives
                    // "ACME X1", while model "x1" gives "ACME x1", because only the manufacturer
                    // is uppercased.
                    newAnalyticsEvent.device_name = if (model.contains(manufacturer)) {
                        model.uppercase()
                    } else {
                        manufacturer.uppercase() + " " + model
                    }

                    newAnalyticsEvent.device_os_version =
                        Build.VERSION.SDK_INT.toString()
                    newAnalyticsEvent.device_os = "Android"
                    val apiKey = MXT3DCloudFragment.mxt_apikey
                    // Without an API key, app_id keeps whatever MXTEvent set.
                    if (apiKey != null) {
                        newAnalyticsEvent.app_id = apiKey.ClientAppID
                    }
                    newAnalyticsEvent.device_model = model
                    newAnalyticsEvent.location_id = -1;
                    newAnalyticsEvent.screen_size =
                        screenWidth.toString() + "x" + screenHeight.toString()
                    val node = newAnalyticsEvent.createJson()
                    jsonArray.put(node)
                    var analyticsData = node.toString().toByteArray()
                    currentByteCount += analyticsData.size;
                    // Threshold is 7168 bytes. With 1000-byte events, seven reach 7000 and wait,
                    // while the eighth makes 8000 and flushes all eight at once.
                    if (currentByteCount > 7168) {
                        //push job
                        createAnalytics()
                    }
                    MXTLogging.WrappedLogPrintln("BEFORE POSTING WORKER")
                }
            }
            finally {
                sharedCounterLock.unlock()
            }
        }

        public fun Start(){
            // Removing any pending run first means repeated Start calls leave a single timer, not
            // several.
            Stop()
            analyticshandler.postDelayed(analyticsTimer, 20000);
        }

        public fun Stop(){
            analyticshandler.removeCallbacks(analyticsTimer);
        }

        public fun createAnalytics(){
            try{
                // The lock is reentrant, so the call from CreateNewEvent, made while that thread
                // already holds it, does not block.
                sharedCounterLock.lock();
                if(jsonArray.length() > 0) {
                    var currentJSONData = JSONArray();
                    // Moves events one at a time into a fresh array, leaving jsonArray empty for
                    // events that arrive later.
                    while(jsonArray.length() > 0) {
                        var event = jsonArray.remove(0);
                        currentJSONData.put(event);
                    }
                    // Reset together with the drain, so the threshold only counts events not yet
                    // handed off.
                    currentByteCount = 0;
                    // The upload request is built on an IO coroutine outside the lock, using the
                    // batch captured in currentJSONData.
                    GlobalScope.launch(Dispatchers.IO) {
                        val obj = JSONObject();
                        obj.put("events",currentJSONData)
                        // The worker receives the full endpoint with the key as a query parameter,
                        // plus the body wrapped as {"events": [...]}.
                        val data = workDataOf(Pair("ANALYTICSURL", (MXTManifestManager._discover?.analyticsBaseEndpoint + "/v3/events/?key=" + MXT3DCloudFragment.mxt_apikey!!.APIKey)),
                            Pair("ANALYTICSJSON", obj.toString()))
                        val analyticsWorker =
                            OneTimeWorkRequest.Builder(MXTAnalyticsWorker::class.java)
                                .setConstraints(constraints)
                                .setInputData(data)
                                .addTag("MXTANALYTICS")
                                .build()
                        WorkManager.getInstance().enqueue(analyticsWorker)
                    }
                }

            }
            catch(ex: Exception){
                MXTLogging.WrappedErrorLogPrintln("ANALYTICS CREATE ATTEMPT FAILED EXCEPTION " + ex.message)
            }
            finally {
                sharedCounterLock.unlock();
            }
        }

    }

    /**
     * Runs once per enqueued batch, taking its URL and JSON only from inputData.
     */
    class MXTAnalyticsWorker(appContext: Context, workerParams: WorkerParameters):
        Worker(appContext, workerParams) {

        /**
         * Three outcomes: success on HTTP 200, retry on other statuses that return a readable
         * body, and failure on errors or missing input.
         */
        override fun doWork(): Result {
                try {
                    val baseURL = inputData.getString("ANALYTICSURL")
                    val serializedJson = inputData.getString("ANALYTICSJSON")
                    // An absent or empty URL or payload skips the request and falls through to the
                    // final failure.
                    if(baseURL != null && baseURL.isNotEmpty() && serializedJson != null && serializedJson.isNotEmpty()){
                        // The query string carries the API key, so it is left out of the log
                        MXTLogging.WrappedLogPrintln("WORKER URL " + baseURL.substringBefore("?"))
                        var conn: HttpsURLConnection? = null
                        val url = URL(baseURL)
                        try {
                            val postData = serializedJson.toByteArray(Charsets.UTF_8)
                            conn = url.openConnection() as HttpsURLConnection
                            conn.setDoInput(true)
                            conn.setUseCaches(false)
                            conn.setDoOutput(true)
                            // Redirects are not followed, so a 3xx status reaches the status check
                            // and returns retry.
                            conn.setInstanceFollowRedirects(false)
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Accept", "application/json");
                            conn.setRequestProperty("Content-Type", "application/json");

                            var os = BufferedOutputStream(conn.getOutputStream());
                            os.write(postData)
                            os.flush()
                            os.close()
                            // For a status of 400 or above, getInputStream throws, so those
                            // responses land in the catch and return failure, not retry.
                            var stream = BufferedReader(InputStreamReader(conn.getInputStream(), "UTF-8"));
                            var responseBody = StringBuilder()
                            var line: String? = null
                            line = stream.readLine()
                            while(line != null)
                            {
                                responseBody.append(line);
                                line = stream.readLine()
                            }
                            stream.close();
                            // The status is read after the body has been fully consumed.
                            var httpResult = conn.getResponseCode();
                            if(httpResult == HttpsURLConnection.HTTP_OK)
                            {
                                // The body is read only to drain the connection; its content is
                                // discarded on success.
                                responseBody.setLength(0)
                                MXTLogging.WrappedLogPrintln("ANALYTICS POST ATTEMPT SUCCESS")
                                return Result.success()
                            }
                            else
                            {
                                MXTLogging.WrappedLogPrintln("ANALYTICS POST ATTEMPT FAILED RETRY")
                                // WorkManager reschedules this same request under its backoff
                                // policy.
                                return Result.retry()
                            }
                        }
                        catch(ex: Exception){
                            MXTLogging.WrappedLogPrintln("ANALYTICS POST ATTEMPT FAILED EXCEPTION");
                            // An I/O or TLS error ends this batch for good; WorkManager does not
                            // run it again.
                            return Result.failure()
                        }
                        finally {
                            // Runs on every exit path, including the returns above, so each
                            // attempt releases its connection.
                            conn?.disconnect()
                        }
                    }
                }catch(ex: Exception){
                    MXTLogging.WrappedLogPrintln("ANALYTICS POST ATTEMPT FAILED EXCEPTION " +  ex.message);
                    return Result.failure()
                }
                // Reached only when the URL or JSON input is missing or empty.
                MXTLogging.WrappedLogPrintln("ANALYTICS POST ATTEMPT FAILED END");
                return Result.failure()
        }
    }
}
