package com.vallero.homeserviceswebkittemplate.shared.tutorial

import com.bobsfurniture.retail.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QRTutorialActivityTest {
    @Test
    fun nextClosesTheScreen() {
        val activity = Robolectric.buildActivity(QRTutorialActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.next_button).performClick()
        assertTrue(activity.isFinishing)
    }
}
