/*
 * Launches a product visualizer by local broadcast and logs the launch. startVisualizer packs the
 * products into a VisualizerProductInformation extra and records a visualizer_launched Firebase
 * Analytics event. onReceive opens VisualizerFragment over the app's current activity and then
 * calls onVisualizerLaunch.
 */
package com.vallero.homeserviceswebkittemplate.shared.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.WebkitApplication
import com.vallero.homeserviceswebkittemplate.shared.enums.ARLaunchType
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProduct
import com.vallero.homeserviceswebkittemplate.shared.models.visualizer.VisualizerProductInformation
import com.vallero.homeserviceswebkittemplate.shared.visualizer.VisualizerFragment

abstract class VisualizerLaunchReceiver : RegisteringReceiver() {

    companion object {
        const val ACTION_VC_LAUNCH = "launchVC"
        const val EXTRA_VC_PRODUCT = "VC_PRODUCT"

        fun startVisualizer(context: Context, launchType: ARLaunchType, currentProduct: VisualizerProduct?, products: List<VisualizerProduct>?) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_VC_LAUNCH).apply {
                // When products is null, the extra is null even if currentProduct is set, so
                // onReceive skips the fragment launch but still calls onVisualizerLaunch.
                putExtra(EXTRA_VC_PRODUCT, products?.let { VisualizerProductInformation(currentProduct, it) })
            })

            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()

            // CONTENT_TYPE records the launch type through its description.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, launchType.description)

            // The item id prefers the current product's sku, then the first product's, then an
            // empty string. For example, a null currentProduct with products [A, B] logs A's sku.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currentProduct?.sku ?: products?.getOrNull(0)?.sku ?: "")

            // The event is logged right after sending, whether or not any receiver is registered
            // or a launch follows.
            firebaseAnalytics.logEvent("visualizer_launched", bundle)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        (intent?.getSerializableExtra(EXTRA_VC_PRODUCT) as? VisualizerProductInformation)?.run {
            // With no current activity, the launch is skipped silently.
            WebkitApplication.getInstance().currentActivity?.let { activity ->
                VisualizerFragment.launchVisualizer(activity, this)
            }
        }
        // Runs for every received launch broadcast, even when nothing was opened.
        onVisualizerLaunch()
    }

    override fun createIntentFilter(): IntentFilter {
        return IntentFilter(ACTION_VC_LAUNCH)
    }

    abstract fun onVisualizerLaunch()
}
