/*
 * Turns incoming push data into system notifications that open MainActivity, and hands new push
 * tokens to DeviceManager. Both callbacks load feature flags first and stop when messaging is
 * disabled. After posting a notification, it loads the release configurations, initializes
 * InboxManager and then fetches messages.
 */
package com.vallero.homeserviceswebkittemplate.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import app.settings.ConfigurationsManager
import app.settings.DeviceManager
import com.bobsfurniture.retail.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.vallero.homeserviceswebkittemplate.base.MainActivity
import com.vallero.homeserviceswebkittemplate.managers.FeaturesManager
import com.vallero.homeserviceswebkittemplate.managers.InboxManager
import com.vallero.homeserviceswebkittemplate.managers.loadReleaseConfigurations
import com.vallero.homeserviceswebkittemplate.shared.receivers.IdGeneratedReceiver
import helpers.IntentExtras
import utils.HtmlUtils

/**
 * Handle incoming Firebase push notifications
 */
class MagneticFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        FeaturesManager.loadFlags(this)
        if (!FeaturesManager.isMessagingEnabled) return

        // batchid serves as both notification id and PendingIntent request code; a missing value
        // gives 0, so such notifications replace each other, and a non-numeric value makes toInt
        // throw.
        val batchId = message.data["batchid"]?.toInt() ?: 0
        val html = HtmlUtils.fromHtml(message.data["alert"].orEmpty())
        val notification = NotificationCompat.Builder(this, "default")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(HtmlUtils.fromHtml(message.data["title"].orEmpty()))
                .setStyle(NotificationCompat.BigTextStyle().bigText(html))
                .setContentText(html)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(longArrayOf(500, 500, 500))
                .setSmallIcon(R.drawable.ic_client_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_round))

        val intent = Intent(this, MainActivity::class.java).apply {
            // Copies every data entry as a string extra; batchid is then put again as an Int,
            // replacing the string copy.
            for (key in message.data.keys) putExtra(key, message.data[key])
            putExtra("batchid", batchId)
            IntentExtras.prepare(this)
        }

        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code; FLAG_IMMUTABLE is added only from API 23, where it exists.
        notification.setContentIntent(
                PendingIntent.getActivity(
                        this, batchId, intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        else PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
        (getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.notify(batchId, notification.build())

        ConfigurationsManager.loadReleaseConfigurations(this)
        InboxManager.init(this)
        InboxManager.fetchMessages()
    }

    /**
     * Registers the token and broadcasts that an id was generated only when messaging is enabled;
     * otherwise the token is not passed on.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FeaturesManager.loadFlags(this)
        if (FeaturesManager.isMessagingEnabled) {
            DeviceManager.registerPushToken(token)
            IdGeneratedReceiver.send(this)
        }
    }
}
