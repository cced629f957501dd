/*
 * Runs a three-page tutorial in a `ViewPager2`. The header, title and subtext shown above the
 * pager follow the page being scrolled, and the call-to-action label changes on the last page.
 * Next moves forward one page or finishes on the last page, while skip and back close the
 * tutorial. Each path logs to Firebase Analytics and the cloud analytics call. A scroll-state flag
 * separates user drags from programmatic page changes, so swipes and button taps are logged as
 * different events. `launch` marks the tutorial as viewed before starting it.
 */
package com.vallero.homeserviceswebkittemplate.shared.tutorial

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.bobsfurniture.retail.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.rd.PageIndicatorView
import ids.ViewIds
import app.settings.ConfigurationsManager
import util.ColorUtils

class TutorialActivity : BackgroundLocationPermissionActivity() {

    private lateinit var tutorialHeader: AppCompatTextView
    private lateinit var tutorialSubtext: AppCompatTextView
    private lateinit var tutorialTitle: AppCompatTextView
    private lateinit var tutorialPagerView: ViewPager2
    private lateinit var tutorialCTAButton: AppCompatTextView
    private lateinit var pageIndicatorView: PageIndicatorView

    /**
     * Built in `onCreate`; its size sets the last-page checks and the offscreen page limit, so
     * every later use needs `onCreate` to have run first.
     */
    private lateinit var tutorialItems: List<TutorialItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        // Logged on every `onCreate`, so if the activity is recreated it logs again.
        FirebaseAnalytics.getInstance(this).logEvent("tutorial_begin", Bundle())

        tutorialItems = listOf(
            TutorialItem(
                getString(R.string.tut_header_0),
                getString(R.string.tut_title_0),
                getString(R.string.tut_subtext_0),
                R.drawable.ar_tutorial_img_1
            ),

            TutorialItem(
                getString(R.string.tut_header_1),
                getString(R.string.tut_title_1),
                getString(R.string.tut_subtext_1),
                R.drawable.ar_tutorial_img_2
            ),

            TutorialItem(
                getString(R.string.tut_header_2),
                getString(R.string.tut_title_2),
                getString(R.string.tut_subtext_2),
                R.drawable.ar_tutorial_img_3
            ))

        tutorialHeader = findViewById(R.id.header)
        tutorialSubtext = findViewById(R.id.subtext)
        tutorialTitle = findViewById(R.id.tutTitle)
        tutorialPagerView = findViewById(R.id.tutorialPager)
        tutorialCTAButton = findViewById(R.id.tutorialCTA)
        pageIndicatorView = findViewById(R.id.pageIndicator)

        tutorialCTAButton.text = getString(R.string.next)
        // The text gets a color that contrasts with the accent color, which also fills the
        // next-button card, so the label stays readable on it.
        tutorialCTAButton.setTextColor(
            ColorUtils.contrastColor(
                ConfigurationsManager.factory.instance.accentColor
            )
        )
        findViewById<AppCompatTextView>(ViewIds.skip).setOnClickListener {
            onSkipClicked(it)
        }

        pageIndicatorView.selectedColor = ConfigurationsManager.factory.instance.accentColor

        tutorialPagerView.adapter = TutorialPagerAdapter(this, tutorialItems)
        // With the limit equal to the item count, all three pages stay created, and moving between
        // them does not rebuild page fragments.
        tutorialPagerView.offscreenPageLimit = tutorialItems.size
        tutorialPagerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Only a user drag passes through the dragging state, while `setCurrentItem` from the
            // next button does not. This flag therefore limits the swipe event to real swipes, and
            // button presses log their own event.
            private var userSwiping = false

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    userSwiping = true
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    userSwiping = false
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // This callback fires repeatedly while a page moves, including after
                // setCurrentItem from the next button. The label and texts therefore update many
                // times per transition, following the leftmost visible page.
                tutorialCTAButton.text = if (position == tutorialItems.size - 1) {
                    getString(R.string.get_started)
                } else {
                    getString(R.string.next)
                }
                // The position is always a valid index here, because the pager holds as many pages
                // as there are items.
                tutorialHeader.text = tutorialItems[position].header
                tutorialSubtext.text = tutorialItems[position].subtext
                tutorialTitle.text = tutorialItems[position].title
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pageIndicatorView.setSelected(position)
                // The flag is cleared right after logging, so one drag logs at most one swipe
                // event, even before the idle state resets it.
                if (userSwiping) {
                    trackEvent("swipe", "next")
                    userSwiping = false
                }
            }
        })

        findViewById<CardView>(ViewIds.next_button).apply {
            setCardBackgroundColor(ConfigurationsManager.factory.instance.accentColor)
            setOnClickListener {
                onNextClicked(it)
            }
        }

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the activity handles a configuration change itself instead of being recreated, the
        // root layout re-reads its motion scene. This lets the scene's constraints be applied
        // again for the new configuration.
        findViewById<ConstraintLayout>(ViewIds.constraint).loadLayoutDescription(R.xml.tutorial_motion_scene)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back press closes the activity and is then logged as a skip.
        trackEvent("back", "skip")
    }

    /**
     * The same navigation is sent to two analytics targets. Firebase gets the raw values, while
     * the cloud call gets the content type capitalized, for example "next" becomes "Next" and
     * "skip" becomes "Skip".
     */
    private fun trackEvent(method: String, contentType: String) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        bundle.putString(FirebaseAnalytics.Param.METHOD, method)
        mFirebaseAnalytics.logEvent("tutorial", bundle)
        MXT3DCloudFragment.PostAnalyticsEvent("Tutorial",
            "Navigation",
            MXTAnalyticsEventActionEnum.VCEventActionSelect,
            contentType.capitalize(),
            "")
    }


    private fun onSkipClicked(skip: View) {
        // `finish` only schedules the close, so the analytics calls below still run. The extra
        // "Finished" event is sent only on skip.
        finish()
        trackEvent("cta", "skip")
        MXT3DCloudFragment.PostAnalyticsEvent("Tutorial",
            "Navigation",
            MXTAnalyticsEventActionEnum.VCEventActionSelect,
            "Finished",
            "")
    }

    private fun onNextClicked(v: View) {
            val position = tutorialPagerView.currentItem
            // Example: on page 2 of 3 the tutorial closes and logs completion. On page 0 it moves
            // to page 1, and that move logs "cta"/"next" rather than a swipe.
            if (position == tutorialItems.size - 1) {
                finish()
                FirebaseAnalytics.getInstance(this).logEvent("tutorial_complete", Bundle())
            } else {
                tutorialPagerView.setCurrentItem(tutorialPagerView.currentItem + 1)
                trackEvent("cta", "next")
            }
        }

    companion object {
        fun isTutorialViewed(context: Context): Boolean {
            val sharedPreferences = context.getSharedPreferences("templatePreferences", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("viewedTutorial", false)
        }

        fun launch(context: Context) {
            val sharedPreferences = context.getSharedPreferences("templatePreferences", Context.MODE_PRIVATE)
            // The flag is written before the activity starts, and `apply` updates the in-memory
            // preferences at once. A `isTutorialViewed` call right afterwards therefore already
            // returns true.
            sharedPreferences.edit().putBoolean("viewedTutorial", true).apply()
            context.startActivity(Intent(context, TutorialActivity::class.java))
        }
    }
}
