package com.velrevio.mxt_ecomm_shared_android.views

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrevio.mxt_ecomm_shared_android.R
import databinding.ViewMagneticVideoBinding
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

@SuppressLint("ClickableViewAccessibility")
class MagneticVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private lateinit var textureView: TextureView
    private lateinit var progressHandler: Handler
    /**
     * Reschedules itself once a second only while the player is playing, so it stops on its own
     * after a pause or completion. Progress is a percentage of duration: 30000 ms of 120000 ms
     * gives 25.
     */
    private val seekBarTimeRunnable: Runnable by lazy {
        Runnable {
            if (mediaPlayer?.isPlaying == true) {
                progressHandler.postDelayed(seekBarTimeRunnable, 1000)
                mediaPlayer?.let {
                    val progress =
                        (100f / it.duration.toFloat()) * it.currentPosition.toFloat()
                    binding.seekBar.progress = progress.toInt()
                    binding.timeText.text = (formatElapsed(it.currentPosition.toLong()))
                }
            }
        }
    }
    private lateinit var hideControlsHandler: Handler
    private lateinit var hideControlsRunnable: Runnable
    private var surface: Surface? = null

    /**
     * Property defines if the video player should play with sound.
     */
    var enableSound: Boolean = false
        set(value) {
            field = value
            updateVolume()
        }

    /**
     * Property defines the video url to load.
     */
    var videoUrl: Uri? = null
        set(value) {
            field = value
            loadThumbnail()
            // The player is prepared only once a surface is available. Until then the URL is just
            // stored and the thumbnail is loaded.
            if (surface != null && surfaceReady) {
                preparePlayer()
            }
        }

    // Internal variables
    private var mediaPlayer: MediaPlayer? = null
    private var completed = false
    private var surfaceReady = false
    private var muted = false
    private lateinit var binding: ViewMagneticVideoBinding
    private var defaultAspectRatio = 0f

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Hours are not wrapped, so 3725000 ms gives "01:02:05" and 90000000 ms gives "25:00:00".
     */
    private fun formatElapsed(elapsedMs: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(elapsedMs)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMs) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMs) % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun loadAspectRatio(): Float {
        val result = videoUrl?.let { url ->
            val metaRetriever = MediaMetadataRetriever()
            try {
                metaRetriever.setDataSource(url.toString(), LinkedHashMap<String, String>())
                // Extract metadata
                val videoWidth = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                )?.toFloatOrNull() ?: 1f
                val videoHeight = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                )?.toFloatOrNull() ?: 1f

                // Calculate aspect ratio
                val aspectRatio = videoHeight / videoWidth
                aspectRatio
            } catch (e: Exception) {
                Log.d("MagneticVideoView", "Unable to render preview", e)
                // Fall back to the default aspect ratio.
                defaultAspectRatio
            } finally {
                // Release metadata retriever
                metaRetriever.release()
            }
        }

        // With no URL, or when the metadata cannot be read, the default ratio is returned.
        return result ?: defaultAspectRatio
    }

    private fun pausePlayback() {
        progressHandler.removeCallbacks(seekBarTimeRunnable)
        mediaPlayer?.pause()
        binding.playPauseButton.setImageResource(R.drawable.ic_play)
    }

    private fun startPlayback() {
        // After completion, playback restarts from the beginning instead of resuming at the end.
        if (completed) {
            binding.seekBar.progress = 0
            mediaPlayer?.seekTo(0)
        }

        // The first progress update comes one second after playback starts.
        progressHandler.postDelayed(seekBarTimeRunnable, 1000)
        mediaPlayer?.start()
        binding.playPauseButton.setImageResource(R.drawable.ic_pause)
    }

    private fun releasePlayer() {
        progressHandler.removeCallbacks(seekBarTimeRunnable)

        // stop() throws IllegalStateException in player states that do not allow stopping. That is
        // logged here rather than passed to the caller.
        try {
            mediaPlayer?.let {
                it.stop()
                it.release()
            }
        } catch (error: IllegalStateException) {
            Log.d("MagneticVideoView", "Unable to stop media player", error)
        }
    }

    private fun loadThumbnail() {
        Glide.with(binding.thumbnailView).asBitmap().apply(
            RequestOptions().frame(100000)
        ).load(videoUrl).into(binding.thumbnailView)
    }

    /*** Player Callbacks ***/
    private fun onPlayerPrepared(mediaPlayer: MediaPlayer) {
        // Save prepared media player
        this.mediaPlayer = mediaPlayer

        // Set default values
        binding.timeText.text = formatElapsed(mediaPlayer.duration.toLong());

        // Update video volume and start playback
        updateVolume()
        startPlayback()

        // Show controls
        showControls()
        // Controls are scheduled to hide 3 seconds after playback first starts.
        hideControlsHandler.postDelayed(hideControlsRunnable, 3000)

        // Display video
        binding.loadingContainer.visibility = View.GONE
    }

    private fun onBufferUpdate(player: MediaPlayer, percent: Int) {
        // Buffering percent is 0 to 100, the same scale as the progress value.
        binding.seekBar.secondaryProgress = percent
    }

    private fun onPlaybackCompleted(player: MediaPlayer) {
        completed = true;
        pausePlayback();
        // Forces the bar to full, because the last timed update can lag the end by up to a second.
        binding.seekBar.progress = 100
        progressHandler.removeCallbacks(seekBarTimeRunnable)
    }

    private fun onPlayerError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        val message = when (extra) {
            100, -110 -> {
                "Unable to load the video. Connection timed out."
            }
            -1007, -1010 -> {
                "The video format is not currently supported."
            }
            else -> {
                "Unable to load the video at this time."
            }
        }
        showError(message)
        return false
    }

    /*** Private helper methods ***/
    private fun updateVolume() {
        // Sound is either full volume or silent. There is no level in between.
        val volume = if (enableSound) 1f else 0f
        mediaPlayer?.setVolume(volume, volume)
    }

    private fun showControls() {
        binding.controlsContainer.animate().setDuration(300).alpha(1f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    binding.controlsContainer.apply {
                        // Starts from fully transparent so the fade-in is visible even when the
                        // container was hidden.
                        this.alpha = 0f
                        this.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                    binding.controlsContainer.isEnabled = true
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            }).start()
    }

    private fun showError(error: String) {
        binding.loadingIndicator.visibility = View.GONE
        binding.errorText.text = error
    }

    private fun preparePlayer() {
        // Stop any exist player or release existing player
        releasePlayer();

        // Load new player if url is provided
        videoUrl?.let { url ->
            val newPlayer = MediaPlayer()
            try {
                newPlayer.let {
                    // setDataSource can throw IOException, which is caught below and shown as a
                    // generic message.
                    it.setDataSource(context, url)
                    it.setSurface(surface)
                    it.setOnPreparedListener { player -> onPlayerPrepared(player) }
                    it.setOnBufferingUpdateListener { player, percent ->
                        onBufferUpdate(player, percent)
                    }
                    it.setOnCompletionListener { player -> onPlaybackCompleted(player) }
                    it.setOnInfoListener { player, what, extra -> onPlayerError(player, what, extra) }
                    // Preparation is asynchronous. Playback begins from onPlayerPrepared, not
                    // here.
                    it.prepareAsync()
                }
            } catch (error: IOException) {
                Log.d("MagneticVideoView", "Unable to load the video resource", error)
                showError("Unable to load the video at this time.")
            }
        }
    }

}
