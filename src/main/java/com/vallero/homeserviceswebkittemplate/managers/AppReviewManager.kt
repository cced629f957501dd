/*
 * Decides when to ask for an in-app Play review, and then runs the request. Callers first pass a
 * page URL to shouldRequestReview, which checks it against the launch timer and a cart cookie.
 * They then call showReviewPrompt, which applies a 24-hour cooldown kept in shared preferences and
 * fetches ReviewInfo through requestReviewInfo and onReviewInfoComplete. It then launches the
 * review flow and records the prompt time in saveReviewPromptTime. Every instance shares one
 * launch timestamp, held in the companion object.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.branotor.cloud.logging.MXTLogging
import java.util.Calendar
import java.util.concurrent.TimeUnit
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

class AppReviewManager {

    fun showReviewPrompt(activity: Activity?, onCompleteHandler: ((success: Boolean) -> Unit)?) {
        if (activity == null)
            return

        val preferences = activity.applicationContext.getSharedPreferences(activity.resources.getString(R.string.APP_REVIEW_PREFS_NAME), Context.MODE_PRIVATE)
            ?: return

        val lastPromptMillis = preferences.getLong(activity.resources.getString(R.string.LAST_SHOWED_APP_REVIEW_PROMPT), -1)
        // A stored -1 means no prompt was ever recorded, so the first call skips the cooldown.
        // Otherwise a prompt shown 23 h 59 min ago still blocks, because hasHoursElapsed truncates
        // to whole hours.
        if (lastPromptMillis != -1L && !hasHoursElapsed(24, lastPromptMillis)) {
            onCompleteHandler?.invoke(false)
            return
        }

        val isPromptInQAMode = preferences.getBoolean(activity.resources.getString(R.string.APP_REVIEW_PROMPT_DEBUGGING), false)
        // QA mode only adds a notice dialog; execution falls through and the real review flow is
        // still requested.
        if (isPromptInQAMode) {
            AlertDialog.Builder(activity!!)
                    .setMessage("App Review Prompt is set to QA Mode, but would be showing now.")
                    .setPositiveButton("Continue", null)
                    .show()
        }

        val reviewManager = ReviewManagerFactory.create(activity)
        // The callback runs when the Play task completes. A null ReviewInfo means the request
        // failed, and the caller then receives false.
        requestReviewInfo(reviewManager) { reviewInfo ->
            if (reviewInfo != null && activity != null) {
                val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
                // The prompt time is saved on completion whether or not the flow task succeeded.
                flow.addOnCompleteListener { task ->
                    saveReviewPromptTime(activity, onCompleteHandler, task)
                }
            } else
                onCompleteHandler?.invoke(false)
        }
    }

    /**
     * Checks run in order: a null or cart URL is rejected, and 180 seconds since launch is
     * accepted. Otherwise at least two cart items are required. Example: at 200 s on a product
     * page it returns true without reading cookies.
     */
    fun shouldRequestReview(url: String?): Boolean {
        if (url == null)
            return false

        if (isCartUrl(url))
            return false

        if (hasSecondsSinceLaunch(180))
            return true

        return getCartItemCount() >= 2
    }

    /* Private */
    private fun hasHoursElapsed(hours: Long, millis: Long) : Boolean {
        // toHours truncates, so 90 minutes counts as 1 hour.
        val elapsedHours = TimeUnit.MILLISECONDS.toHours(Calendar.getInstance().timeInMillis - millis)
        return elapsedHours >= hours
    }

    private fun hasSecondsSinceLaunch(seconds: Int) : Boolean {
        val elapsedLaunchSeconds = TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().timeInMillis - launchTimeMillis)
        return elapsedLaunchSeconds >= seconds
    }

    private fun isCartUrl(url: String) : Boolean {
        // This is a substring match, so it also hits when /cart appears inside a longer path
        // segment or in the query.
        return url.contains("/cart")
    }

    private fun getCartItemCount() : Int {
        val itemCount = 0
        val cookieManager = CookieManager.getInstance()
        // No cookies stored for the home page yet
        val cookie = cookieManager.getCookie(ConfigurationsManager.instance.home) ?: return itemCount
        // The cookie header is split on ';', and the first pair containing CART decides the count.
        val splits = cookie.split(";").toTypedArray()
        for (split in splits) {
            if (split.contains("CART")) {
                val cartInfo = split.split("=")
                // A CART pair that does not split into exactly two parts on '=' is skipped, and
                // the loop moves on to later pairs.
                if (cartInfo.size == 2) {
                    val cartItems = cartInfo.get(1).split("%")
                    // The value is split on '%'. For example, 10 pieces give (10 - 2) / 4 = 2, and
                    // integer division makes 9 pieces give 1.
                    return (cartItems.size - 2) / 4
                }
            }
        }

        return itemCount
    }

    private fun requestReviewInfo(reviewManager: ReviewManager, onCompleteHandler: ((reviewInfo: ReviewInfo?) -> Unit)) {
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            onReviewInfoComplete(onCompleteHandler, task)
        }
    }

    private fun onReviewInfoComplete(onCompleteHandler: ((reviewInfo: ReviewInfo?) -> Unit), task: Task<ReviewInfo>) {
        val reviewInfo: ReviewInfo?
        if (task.isSuccessful) {
            reviewInfo = task.result
        } else {
            // The failure path logs the exception's localized message and passes null to the
            // handler.
            val e = task.exception as Exception
            val errorMessage = e.localizedMessage
            MXTLogging.WrappedLogPrintln(errorMessage)
            reviewInfo = null
        }

        onCompleteHandler(reviewInfo)
    }

    private fun saveReviewPromptTime(activity: Activity?, onCompleteHandler: ((success: Boolean) -> Unit)?, task: Task<Void>) {
        val preferences = activity?.applicationContext?.getSharedPreferences(activity.resources.getString(R.string.APP_REVIEW_PREFS_NAME), Context.MODE_PRIVATE)
        if (preferences != null) {
            val editor = preferences.edit()
            editor.putLong(activity!!.resources.getString(R.string.LAST_SHOWED_APP_REVIEW_PROMPT), Calendar.getInstance().timeInMillis)
            editor.apply()
        }
        // Reports true whenever the launch flow completes, even when the preferences could not be
        // opened.
        onCompleteHandler?.invoke(true)
    }

    companion object {
        /**
         * Captured once when the class is first initialized and never reset, so
         * hasSecondsSinceLaunch measures from that moment.
         */
        private var launchTimeMillis = Calendar.getInstance().timeInMillis
    }

}
