/*
 * Turns a dwell in a store geofence into at most one push notification per fence type per day.
 * onHandleWork rebuilds the GeofencingEvent and looks up the store for the first geofence. Only
 * when the store is open and ShownTracker reports no showing today does it reload release
 * configurations and post the store to the anonymous messages endpoint. The first returned message
 * goes to showMessage, which posts the notification, records a Delivered push event and an
 * analytics event, and stamps the fence type's date in the preferences file that the next run
 * reads.
 */
package com.vallero.homeserviceswebkittemplate.shared.geofence

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import com.bobsfurniture.retail.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.MainActivity
import com.vallero.homeserviceswebkittemplate.managers.GeofenceManager
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import com.velrevio.mxt_ecomm_shared_android.models.request.EventType
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType
import com.velrevio.mxt_ecomm_shared_android.network.RestClient
import extensions.ShownTracker
import helpers.IntentExtras
import com.google.android.gms.location.GeofencingEvent
import models.GeofenceMessage
import app.requests.EventRequest
import responses.MessagesResponse
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import storelocator.GeofenceRenderRequest
import utils.HtmlUtils
import java.util.Date

class GeofenceMessageService: JobIntentService() {

    companion object {
        /**
         * A null context skips enqueueing, and a null intent is replaced by an empty Intent so the
         * work is still queued.
         */
        fun enqueueWork(context: Context?, intent: Intent?) {
            context?.let {
                // JobIntentService needs the same job ID on every enqueue for this service class,
                // so this constant must not vary between calls.
                JobIntentService.enqueueWork(
                    it,
                    GeofenceMessageService::class.java,
                    88,
                    intent ?: Intent()
                )
            }
        }

    }

    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        if (geofencingEvent != null) {
            val triggeredGeofences = geofencingEvent.triggeringGeofences

            // Handle the first triggered Geofence
            val geofence = triggeredGeofences!!.first()
            val requestId = geofence.requestId
            // A request ID with no matching store ends the work without logging.
            val store = GeofenceManager.findByStoreId(requestId)

            if (store != null) {
                val storeId = store.storeId

                // Retrieve the last viewed date from Shared Preferences
                val fenceType = GeofenceManager.resolveFenceType(storeId ?: "")
                // Date(0) is the default when nothing is stored yet, so a first visit is compared
                // against the epoch.
                val lastViewedTimestamp = ShownTracker.getDate(getPreferences(), fenceType, Date(0))
                val hasViewedToday = ShownTracker.wasShownToday(lastViewedTimestamp)

                if (store.isOpen && !hasViewedToday) {
                    try {
                        // Loaded before the request because the URL is built from
                        // ConfigurationsManager.instance.servicesBaseUrl.
                        ConfigurationsManager.loadReleaseConfigurations(this)

                        // Any exception while building, sending or reading the request is caught
                        // below and only logged, so nothing is shown, no date is stored, and the
                        // next dwell can try again.
                        val messagesJson = RestClient.RequestBuilder()
                            .setUrl(ConfigurationsManager.instance
                                .servicesBaseUrl + "/Messaging.svc/getanonmessages")
                                .setBody(GeofenceRenderRequest(store))
                                .asJson()
                                .open()
                                .readAs(MessagesResponse::class.java)

                        val messages = messagesJson?.messages

                        if (!messages.isNullOrEmpty()) {
                            // A null storeId becomes "-1", which showMessage reduces to 1 for the
                            // notification ID.
                            showMessage(messages.first(), store.storeId ?: "-1")
                        }
                    } catch (e: Exception) {
                        Log.d("MagneticGeofence", "Unable to fetch geofence message", e)
                    }
                } else {
                    Log.d(
                        "MagneticGeofence",
                        "Did not display message to user: isOpen() = ${store.isOpen}, hasViewedToday = $hasViewedToday"
                    )
                }
            }
        }
    }

    private fun showMessage(message: GeofenceMessage, storeId: String) {
        Log.d("MagneticGeofence", "Displaying message for store: ${storeId}")
        // Non-digits are stripped before parsing, e.g. "S-0412" gives 412. The result is both the
        // notification ID and the PendingIntent request code, so a later message for the same
        // store replaces the earlier notification.
        val messageId = storeId.replace("[^0-9]".toRegex(), "").toInt()
        // Only the first content section becomes the summary, and a null or empty list gives an
        // empty one.
        val summary = message.contentSections?.let { if (it.isEmpty()) "" else it.first() } ?: ""

        val formattedSummary = HtmlUtils.fromHtml(summary)
        val notificationBuilder = NotificationCompat.Builder(this, "default")
            .setContentTitle(HtmlUtils.fromHtml(message.subject ?: ""))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(formattedSummary)
            )
            .setContentText(formattedSummary)
            .setAutoCancel(true)
            .setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION
                )
            )
            .setVibrate(longArrayOf(500, 500, 500))
            .setSmallIcon(R.drawable.ic_client_notification_icon)

        // Set up the intent to open the activity when the notification is tapped
        val intent = Intent(this, MainActivity::class.java).run {
            // prepare runs first, so the extras put below win over any key of the same name it may
            // set.
            IntentExtras.prepare(this)
            putExtra("action", message.action)
            putExtra("messageId", message.messageId)
            putExtra("format", message.renderFormat)
            putExtra("screen", "geofence.enter")
            putExtra("content", storeId)
            return@run this
        }
        // FLAG_ONE_SHOT lets the PendingIntent be sent once, and a mutability flag is required
        // from API 31 on.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            messageId,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
        )

        notificationBuilder.setContentIntent(pendingIntent)

        // Show the notification
        val notification = notificationBuilder.build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.notify(messageId, notification)

        // The event and the date are recorded even if the NotificationManager lookup returned null
        // and nothing was posted.
        recordMessageShown(message, storeId)
        // Note that a message has been shown for this store to avoid showing many on the same day
        val fenceType = GeofenceManager.resolveFenceType(storeId)
        // apply writes asynchronously, and onHandleWork reads the date back through getPreferences
        // on the next dwell.
        ShownTracker.putDate(getPreferences().edit(), fenceType, Date()).apply()

    }

    private fun recordMessageShown(
        message: GeofenceMessage,
        content: String
    ) {
        // messageId falls back to "0" when the message has none.
        DeviceManager.sendEvent(
            EventRequest().apply {
                screen = "geofence.enter"
                messageId = message.messageId?: "0"
                format = message.renderFormat
                this.content = content
                eventType = EventType.Delivered
                messageType = MessageType.Push
            }
        )

        // Same naming rule as GeofenceActionReceiver, with content_type "message_shown" and the
        // store ID as item_id.
        val eventName = if (GeofenceManager.isCompetitorStoreId(content)) "competitor_geofence" else "geofence"
        FirebaseAnalytics.getInstance(this).logEvent(eventName, Bundle().apply {
            putString("content_type", "message_shown")
            putString("item_id", content)
        })
    }

    /**
     * One private preferences file shared by the read in onHandleWork and the write in
     * showMessage.
     */
    fun getPreferences(): SharedPreferences =
        getSharedPreferences("templatePreferences", Context.MODE_PRIVATE)

}
