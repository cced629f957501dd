package helpers

import android.content.Intent
import com.velrevio.mxt_ecomm_shared_android.models.request.EventType
import com.velrevio.mxt_ecomm_shared_android.models.request.MessageType

object IntentExtras {
    /**
     * Marks an intent that a notification opens, so that the main screen reports the tap as a
     * message event. The main screen is brought forward and gets it in onNewIntent.
     */
    fun prepare(intent: Intent): Intent = intent.apply {
        putExtra("registerMessageEvent", true)
        putExtra("eventType", EventType.Click)
        putExtra("messageType", MessageType.Push)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
