package com.vallero.homeserviceswebkittemplate.visualizer

import android.animation.Animator
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import app.settings.ConfigurationsManager
import com.bobsfurniture.retail.R
import com.vallero.homeserviceswebkittemplate.base.BackgroundLocationPermissionActivity
import com.vallero.homeserviceswebkittemplate.managers.BobAnimationManager
import com.vallero.homeserviceswebkittemplate.managers.ScreenshotManager
import com.vallero.homeserviceswebkittemplate.views.DrawView
import com.branotor.cloud.analytics.MXTAnalyticsEventActionEnum
import com.branotor.cloud.fragment.MXT3DCloudFragment
import com.velrevio.mxt_ecomm_shared_android.utils.MagneticUtils

/**
 * Previews the captured screenshot with share and cancel buttons. It finishes at once when
 * ScreenshotManager has no bitmap.
 */
class ScreenshotActivity : BackgroundLocationPermissionActivity() {

    private fun startIntroAnimation() {
        // For a landscape bitmap (width > height) the pivot sits at height/100, near the top.
        // Otherwise it sits at height/5. A missing bitmap counts as 0×0 and takes the second
        // branch. Example: height 1000 gives pivotY 10 or 200.
        val imageView: AppCompatImageView = findViewById(R.id.screenshotImage)

        // Set pivot according to view dimensions
        imageView.pivotY =
            imageView.height / if ((ScreenshotManager.getBitmap()?.width
                    ?: 0) > (ScreenshotManager.getBitmap()?.height ?: 0)
            ) 100f else 5F
        imageView.pivotX = imageView.width / 2f

        // Apply animation
        imageView.animate()
            .setDuration(1000L)
            .scaleX(.85f)
            .scaleY(.85f)
            .setStartDelay(500)
            .setInterpolator(DecelerateInterpolator())
            .start()

        val shareButton: AppCompatImageView = findViewById(R.id.shareScreenshot)
        animateButtonIn(shareButton)

        val cancelButton: AppCompatImageView = findViewById(R.id.cancelShare)
        animateButtonIn(cancelButton)

        val shareBob: AppCompatImageView = findViewById(R.id.shareBob)
        val shareBubble: AppCompatImageView = findViewById(R.id.shareSpeechBubble)
        val drawSpeechBubble: DrawView? = findViewById(R.id.shareDrawView)
        BobAnimationManager.playAnimation(shareBob ,shareBubble, drawSpeechBubble, BobAnimationManager.BobAnimation.SHARE)
    }

    private fun startIntroAnimationDeferred() {
        startIntroAnimation()
    }

    private fun onShareClicked(view: View) {
        ScreenshotManager.shareScreenshot()
    }

    private fun onCancelClicked(view: View) {
        MXT3DCloudFragment.PostAnalyticsEvent(
            "AR", "Social", MXTAnalyticsEventActionEnum.VCEventActionSelect, "Cancel", ""
        )
        // overridePendingTransition takes effect when called right after finish(), replacing the
        // default exit animation with the alpha fade.
        finish()
        ScreenshotManager.deleteScreenshot()
        applyExitTransition()
    }

    private fun applyExitTransition() {
        overridePendingTransition(0, R.anim.dialog_alpha_out)
    }

    /**
     * Animates the specified view in by scaling it up from zero.
     */
    private fun animateButtonIn(view: View) {
        // Scale starts at 0 so the button stays invisible through the 500 ms start delay.
        view.scaleX = 0f
        view.scaleY = 0f
        view
            .animate()
            .setDuration(1000)
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateInterpolator())
            .setStartDelay(500)
            .setListener(ScaleAnimatorListener(view))
            .start()
    }

    /**
     * Start the transition on back pressed.
     */
    override fun onBackPressed() {
        // Mirrors cancel: deletes the screenshot and applies the same exit fade.
        super.onBackPressed()
        ScreenshotManager.deleteScreenshot()
        applyExitTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screenshot)

        // the bitmap that was captured
        val bitmap = ScreenshotManager.getBitmap()
        // Stops before any view setup or listeners when there is nothing to show.
        if (bitmap == null) {
            finish()
            return
        }

        // apply the bitmap
        val imageView: AppCompatImageView = findViewById(R.id.screenshotImage)
        imageView.setImageBitmap(bitmap)

        // Posted through the view so it runs after the first layout pass, since width and height
        // read for the pivot are zero during onCreate.
        imageView.post {
            startIntroAnimationDeferred()
        }

        // bind share button click listener
        val shareButton: AppCompatImageView = findViewById(R.id.shareScreenshot)
        // set share background with rounded corners and the configured primary color
        val shareButtonBackground = GradientDrawable().apply {
            // A 20dp corner radius. Both gradient colours are the same, which gives a solid fill.
            this.cornerRadius = MagneticUtils.dpToPx(this@ScreenshotActivity, 20f)
            val c = ConfigurationsManager.instance.primaryColor
            this.colors = intArrayOf(c, c)
        }
        shareButton.background = shareButtonBackground

        shareButton.setOnClickListener { onShareClicked(it) }

        // bind cancel button click listener
        val cancelButton: AppCompatImageView = findViewById(R.id.cancelShare)
        cancelButton.setOnClickListener { onCancelClicked(it) }
    }

    /**
     * Listener used to retrigger an animation on the same scale view.
     */
    private class ScaleAnimatorListener(val view: View) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // The view's animator keeps its listener, so the retrigger runs without it; else it
            // would restart itself at every end.
            view
                .animate()
                .setListener(null)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .scaleX(1f)
                .scaleY(1f)
                .start()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }

    }
}
