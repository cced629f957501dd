/*
 * Shows a single QR tutorial screen that closes when the next button is tapped. A
 * shared-preferences flag records that it was shown. `launch` sets the flag before starting the
 * activity, so `isTutorialViewed` returns true once `launch` has run, even if the user leaves at
 * once.
 */
package com.vallero.homeserviceswebkittemplate.shared.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import ids.ViewIds

class QRTutorialActivity : BackgroundLocationPermissionActivity() {

    companion object {
        fun isTutorialViewed(context: Context): Boolean {
            // This is the same preferences file `TutorialActivity` uses, but under its own key, so
            // each tutorial is tracked separately.
            val sharedPreferences = context.getSharedPreferences("templatePreferences", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("viewedQRTutorial", false)
        }

        fun launch(context: Context) {
            val sharedPreferences = context.getSharedPreferences("templatePreferences", Context.MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("viewedQRTutorial", true).apply()
            context.startActivity(Intent(context, QRTutorialActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_tutorial)

        findViewById<CardView>(ViewIds.next_button).setOnClickListener(this::finishOnClick)
    }

    private fun finishOnClick(view: View) {
        finish()
    }
}
