package com.velrevio.mxt_ecomm_shared_android.views

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import databinding.VideoBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Video view backed by a MediaPlayer that renders into a TextureView.
 */
class MagneticVideoView : FrameLayout {

    private var mediaPlayer: MediaPlayer? = null
    private var textureView: TextureView? = null
    private var surface: Surface? = null
    private var defaultAspectRatio: Float = 16f / 9f

    private var isMuted = true
    private val progressHandler: Handler
    
    private lateinit var binding: VideoBinding

    constructor (context: Context) : super(context) {
        progressHandler = Handler()
    }
    
    /** Called to determine the video aspect ratio */
    private fun determineVideoAspectRatio() {
        GlobalScope.launch {
            defaultAspectRatio = fetchAspectRatio()

            // The ratio is computed on Dispatchers.Default, but the view and player calls below
            // must run on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                isMuted = true
                textureView?.let {
                    it.requestLayout()
                    it.invalidate()
                }

                // The surface is reattached only if the texture has already provided one.
                surface?.let { reloadPlayer() }
            }
        }
    }

    /**
     * Falls back to the current ratio when no player exists or its height is still 0, which also
     * keeps the division from running on zero. A 1920x1080 video gives 1.78.
     */
    private suspend fun fetchAspectRatio(): Float = withContext(Dispatchers.Default) {
        val player = mediaPlayer
        if (player != null && player.videoHeight > 0) {
            player.videoWidth.toFloat() / player.videoHeight
        } else {
            defaultAspectRatio
        }
    }

    private fun reloadPlayer() {
        mediaPlayer?.setSurface(surface)
    }

    /** Formats a position in milliseconds as minutes and seconds */
    private fun formatTime(millis: Int): String {
        val totalSeconds = millis / 1000
        // Minutes do not wrap into hours. 125000 ms gives "02:05" and 3725000 ms gives "62:05".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }
    
    /** Updates the seek bar and the current time once per second */
    private val seekBarTimeRunnable: Runnable by lazy {
        Runnable {
            mediaPlayer?.let {
                // Progress is a percentage from 0 to 100. A position of 30000 in a 120000 duration
                // gives 25.
                binding.seekBar.progress = ((it.currentPosition.toFloat() / it.duration.toFloat()) * 100f).toInt()
                binding.currentTimeText.text = formatTime(it.currentPosition)
            }
            // Reposts itself every 1000 ms even when there is no player, so it runs until it is
            // removed from progressHandler.
            progressHandler.postDelayed(seekBarTimeRunnable, 1000)
        }
    }
}
