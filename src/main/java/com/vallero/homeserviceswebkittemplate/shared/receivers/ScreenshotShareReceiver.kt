/*
 * Handles the chooser's result after a share. It looks up the label of the app the user picked and
 * reports it through MXT3DCloudFragment's share analytics event.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.branotor.cloud.fragment.MXT3DCloudFragment

class ScreenshotShareReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The system chooser fills EXTRA_CHOSEN_COMPONENT when the share was started with a
        // callback IntentSender; otherwise this is null.
        val shareClass: ComponentName? = intent?.getParcelableExtra<ComponentName?>(Intent.EXTRA_CHOSEN_COMPONENT)

        context?.run {
            try {
                // Any failed lookup, including the case where no component was chosen, lands in
                // the catch and is only logged, so no event is posted.
                val applicationInfo = packageManager.getApplicationInfo(shareClass?.packageName ?: "", 0)
                val applicationName = packageManager.getApplicationLabel(applicationInfo)

                MXT3DCloudFragment.PostAnalyticsEventShare(true, applicationName.toString())
            } catch (e: Exception) {
                Log.d("Share", "Unable to get share destination", e)
            }
        }
    }
}
