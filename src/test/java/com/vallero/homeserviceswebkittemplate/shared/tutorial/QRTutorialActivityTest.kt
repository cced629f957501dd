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
        val controller = Robolectric.buildActivity(QRTutorialActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.next_button).performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }
}
