/*
 * Shows the "More" settings screen and routes the items chosen in it, picking phone or tablet
 * behaviour from a boolean resource when the screen is created. Each mode builds its own
 * MoreNavigationReceiver whose callback logs the choice to Firebase and then opens the matching
 * screen. On phones, items with a fragment open MoreDetailActivity. On tablets, they are swapped
 * into a detail pane beside the list. The receiver is built in onCreate, registered in onResume
 * and unregistered in onPause, so it only handles items while this screen is in the foreground.
 */
package com.vallero.homeserviceswebkittemplate.shared.more

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bobsfurniture.retail.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.shared.enums.MoreNavigationItem
import com.vallero.homeserviceswebkittemplate.shared.receivers.MoreNavigationReceiver
import com.vallero.homeserviceswebkittemplate.shared.tutorial.TutorialActivity
import com.vallero.homeserviceswebkittemplate.shared.views.MagneticHeader
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import ids.ViewIds
import settings.SettingsFragment

class MoreActivity : BackgroundLocationPermissionActivity() {
    /**
     * Set by whichever setup method onCreate calls; onResume reads it, so every branch in onCreate
     * must assign it or onResume throws UninitializedPropertyAccessException.
     */
    lateinit var moreNavigationReceiver: MoreNavigationReceiver

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_more)

        val isTablet = resources.getBoolean(R.bool.isTablet)
        if (isTablet) {
            setupTabletNavigation()
        } else {
            setupPhoneNavigation()
        }

        // After recreation the fragment manager restores SettingsFragment itself, so adding it
        // again would place a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.navigationFragmentContainer, SettingsFragment())
                .commit()
        }

        // Tapping back in the header posts a "Settings Closed" analytics event, and the lambda
        // returns true to the header.
        findViewById<MagneticHeader>(ViewIds.moreHeader).backClickListener = {
            MXT3DCloudFragment.PostAnalyticsEvent(
                "Settings",
                "Navigation",
                MXTAnalyticsEventActionEnum.VCEventActionSelect,
                "Settings Closed",
                ""
            )
            true
        }
    }

    private fun setupPhoneNavigation() {
        this.moreNavigationReceiver = object : MoreNavigationReceiver() {
            override fun onMoreNavigationItem(item: MoreNavigationItem) {
                logContentSelection(item)

                // Items that carry a fragment go to their own detail screen; of the rest, only
                // ViewTutorial is handled, and any other item is just logged.
                if (item.fragment != null) {
                    MoreDetailActivity.start(this@MoreActivity, item)
                } else {
                    when (item) {
                        MoreNavigationItem.ViewTutorial -> TutorialActivity.launch(this@MoreActivity)
                        else -> {
                            Log.d("Magnetic", "Navigation not supported")
                        }
                    }
                }
            }
        }
    }

    private fun setupTabletNavigation() {
        this.moreNavigationReceiver = object : MoreNavigationReceiver() {
            override fun onMoreNavigationItem(item: MoreNavigationItem) {
                logContentSelection(item)

                if (item.fragment != null) {
                    // Fragments are tagged with the item title, so an item already on screen or in
                    // the back stack is found by that tag and reused instead of creating another
                    // instance.
                    val fragment = supportFragmentManager.findFragmentByTag(item.title) ?: item.fragment

                    fragment?.let {
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.detailFragmentContainer, fragment, item.title)
                            .addToBackStack(null)
                            .commit()
                    }
                } else {
                    when (item) {
                        MoreNavigationItem.ViewTutorial -> TutorialActivity.launch(this@MoreActivity)
                        else -> {
                            Log.d("Magnetic", "Navigation not supported")
                        }
                    }
                }
            }
        }

        // Only fills the empty detail pane; after recreation it already holds the restored
        // fragment. Tagging it with the AboutTheApp title lets a later AboutTheApp selection find
        // and reuse it.
        if (supportFragmentManager.findFragmentById(R.id.detailFragmentContainer) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.detailFragmentContainer, AboutAppFragment(), MoreNavigationItem.AboutTheApp.title)
                .commit()
        }
    }

    /**
     * Logs a standard SELECT_CONTENT event with item_id set to the item title and content_type
     * fixed to "More", for both phone and tablet selections.
     */
    private fun logContentSelection(item: MoreNavigationItem) {
        val analytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putString("item_id", item.title)
        bundle.putString("content_type", "More")
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass result code 44 from child screens on to this activity's caller
        if (resultCode == 44) {
            setResult(44)
        }
    }

    override fun onResume() {
        super.onResume()
        moreNavigationReceiver.register(this)
    }

    override fun onPause() {
        // Unregistering before super.onPause keeps this register/unregister pair matched with
        // onResume.
        moreNavigationReceiver.unregister(this)
        super.onPause()
    }
}
