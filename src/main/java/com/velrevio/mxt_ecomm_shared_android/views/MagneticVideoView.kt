/*
 * Plays the video at videoUrl with a MediaPlayer that draws into a TextureView placed beneath the
 * inflated controls layout. Preparation needs both a URL and a ready surface, so the videoUrl
 * setter and the texture-available callback both call preparePlayer, which releases any old player
 * and prepares a new one asynchronously. onPlayerPrepared then promotes it to mediaPlayer, sizes
 * the view and starts playback. Two Handlers drive the once-per-second seek bar refresh and the
 * 3-second hiding of the controls, and the completed flag makes the next play start from zero.
 * Destroying the surface releases the player and the surface.
 */
package com.velrevio.mxt_ecomm_shared_android.views

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrevio.mxt_ecomm_shared_android.R
import databinding.VideoBinding
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Video view backed by a MediaPlayer that renders into a TextureView.
 */
@SuppressLint("ClickableViewAccessibility")
class MagneticVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Holds only a player that has finished preparing; it is set in onPlayerPrepared and cleared
     * in releasePlayer, so the controls never act on an unprepared player.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Player between prepareAsync and its prepared callback, kept apart from mediaPlayer so
     * releasePlayer can release it before it is promoted.
     */
    private var preparingPlayer: MediaPlayer? = null
    private var textureView: TextureView? = null
    private var surface: Surface? = null
    /**
     * Width divided by height, used by onMeasure; it starts at 16:9 and is replaced from the
     * player's video size after preparation, e.g. 1920x1080 gives about 1.78.
     */
    private var defaultAspectRatio: Float = 16f / 9f

    private var isMuted = true
    private val progressHandler: Handler
    
    private lateinit var binding: VideoBinding
    private val hideControlsHandler: Handler
    private val hideControlsRunnable: Runnable

    /**
     * Property defines if the video player should play with sound.
     */
    var enableSound: Boolean = false
        set(value) {
            field = value
            // Before preparation there is no player to change, but onPlayerPrepared calls
            // updateVolume, so the value still takes effect.
            updateVolume()
        }

    /**
     * Property defines the video url to load.
     */
    var videoUrl: Uri? = null
        set(value) {
            field = value
            // The thumbnail is requested for every new URL, even while no surface exists yet.
            loadThumbnail()
            // If the surface is not ready yet, onSurfaceTextureAvailable prepares the player later
            // with the URL set here.
            if (surface != null && surfaceReady) {
                preparePlayer()
            }
        }

    private var completed = false
    private var surfaceReady = false

    init {
        progressHandler = Handler()
        hideControlsHandler = Handler()
        // The layout is attached as a child here; the TextureView is added afterwards at index 0
        // so the video draws behind these views.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.magnetic_video_view, this, true)
        hideControlsRunnable = Runnable {
            // Only fades to transparent; the container stays VISIBLE, and showControls resets
            // alpha to 0 before fading it back in.
            binding.controlsContainer.animate().setDuration(300).alpha(0f).setListener(null).start()
        }
        textureView = TextureView(context).also {
            it.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                    surface = Surface(texture)
                    surfaceReady = true
                    preparePlayer()
                }

                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                    // The player is released while the surface still exists, and the surface is
                    // released after that.
                    surfaceReady = false
                    releasePlayer()
                    surface?.release()
                    surface = null
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true
                }

                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
            addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        binding.playPauseButton.setOnClickListener {
            if (mediaPlayer?.isPlaying == true) pausePlayback() else startPlayback()
        }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The seek bar can be dragged before preparation finishes; those changes are
                // ignored.
                val player = mediaPlayer ?: return
                // Progress is a percentage, so 25 in a 120000 ms video seeks to 30000 ms.
                if (fromUser) player.seekTo((player.duration.toLong() * progress / 100).toInt())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // A tap on the video shows the controls again for 3 seconds.
        setOnClickListener {
            showControls()
            // Removing the pending hide first means repeated taps restart the 3-second window
            // instead of stacking several hides.
            hideControlsHandler.removeCallbacks(hideControlsRunnable)
            hideControlsHandler.postDelayed(hideControlsRunnable, 3000)
        }
    }

    /** The height follows the width at the video's aspect ratio (width / height). */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED width gives no size to scale from, and a ratio of zero or below would
        // give no usable height.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || defaultAspectRatio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // For example, a width of 1080 px at 16/9 gives an exact height of 607 px.
        val height = (MeasureSpec.getSize(widthMeasureSpec) / defaultAspectRatio).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
    
    /** Called to determine the video aspect ratio */
    private fun determineVideoAspectRatio() {
        GlobalScope.launch(Dispatchers.Main) {
            defaultAspectRatio = fetchAspectRatio()

            // The ratio is computed on the main thread, as are the view and player calls
            // below.
            GlobalScope.launch(Dispatchers.Main) {
                isMuted = true
                textureView?.let {
                    it.requestLayout()
                    it.invalidate()
                }

                // Re-attaching the current surface lets the player keep drawing after the layout
                // change.
                surface?.let { reloadPlayer() }
            }
        }
    }

    private suspend fun fetchAspectRatio(): Float = withContext(Dispatchers.Main) {
        val player = mediaPlayer
        // videoHeight is 0 until the video size is known; the guard avoids dividing by zero and
        // keeps the current ratio.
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
        // Integer division drops milliseconds: 125500 ms gives "02:05", and minutes are not
        // capped, so 3725000 ms gives "62:05".
        val totalSeconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }
    
    /** Updates the seek bar and the current time once per second */
    private val seekBarTimeRunnable: Runnable by lazy {
        Runnable {
            mediaPlayer?.let {
                // Position as a share of duration, e.g. 30000 of 120000 ms gives 25, matching the
                // seek bar's 0–100 scale.
                binding.seekBar.progress = ((it.currentPosition.toFloat() / it.duration.toFloat()) * 100f).toInt()
                binding.currentTimeText.text = formatTime(it.currentPosition)
            }
            // The runnable reposts itself every second until pausePlayback, releasePlayer or
            // onPlaybackCompleted removes it.
            progressHandler.postDelayed(seekBarTimeRunnable, 1000)
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    private fun formatElapsed(elapsedMs: Long): String {
        // Hours are split out here, so 3725000 ms gives "01:02:05".
        val hours = TimeUnit.MILLISECONDS.toHours(elapsedMs)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMs) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMs) % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun loadAspectRatio(): Float {
        // A null URL skips retrieval and returns the current default ratio.
        val result = videoUrl?.let { url ->
            val metaRetriever = MediaMetadataRetriever()
            try {
                metaRetriever.setDataSource(url.toString(), LinkedHashMap<String, String>())
                // Extract metadata
                val videoWidth = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                )?.toFloatOrNull() ?: 1f
                // A missing or unparsable dimension counts as 1, so a missing height makes the
                // ratio equal the width.
                val videoHeight = metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                )?.toFloatOrNull() ?: 1f

                // Calculate aspect ratio
                val aspectRatio = videoWidth / videoHeight
                aspectRatio
            } catch (e: Exception) {
                // Any failure while reading metadata returns the current default ratio; the
                // finally block releases the retriever on both paths.
                Log.d("MagneticVideoView", "Unable to render preview", e)
                // Fall back to the default aspect ratio.
                defaultAspectRatio
            } finally {
                // Release metadata retriever
                metaRetriever.release()
            }
        }

        return result ?: defaultAspectRatio
    }

    private fun pausePlayback() {
        // The refresh stops before pausing so the seek bar does not keep updating.
        progressHandler.removeCallbacks(seekBarTimeRunnable)
        mediaPlayer?.pause()
        binding.playPauseButton.setImageResource(R.drawable.ic_play)
    }

    private fun startPlayback() {
        // After completion the player sits at the end, so play rewinds to 0 and clears the flag.
        if (completed) {
            binding.seekBar.progress = 0
            mediaPlayer?.seekTo(0)
            completed = false
        }

        // The first seek bar refresh comes one second after playback starts.
        progressHandler.postDelayed(seekBarTimeRunnable, 1000)
        mediaPlayer?.start()
        binding.playPauseButton.setImageResource(R.drawable.ic_pause)
    }

    private fun releasePlayer() {
        // The refresh stops first, since the runnable reads mediaPlayer.
        progressHandler.removeCallbacks(seekBarTimeRunnable)

        try {
            // stop can throw IllegalStateException in states where stopping is not allowed; it is
            // logged and release still proceeds.
            mediaPlayer?.stop()
        } catch (error: IllegalStateException) {
            Log.d("MagneticVideoView", "Unable to stop media player", error)
        }
        mediaPlayer?.release()
        // A player still preparing is released too, so at most one player remains after
        // preparePlayer.
        preparingPlayer?.release()
        preparingPlayer = null
        // A released player accepts no more calls; the next one comes from preparePlayer.
        mediaPlayer = null
    }

    private fun loadThumbnail() {
        // Glide's frame takes microseconds, so the thumbnail is the frame at 0.1 s.
        Glide.with(binding.thumbnailView).asBitmap().apply(
            RequestOptions().frame(100000)
        ).load(videoUrl).into(binding.thumbnailView)
    }

    /*** Player Callbacks ***/
    private fun onPlayerPrepared(mediaPlayer: MediaPlayer) {
        // Save prepared media player
        this.mediaPlayer = mediaPlayer
        // The player is now tracked only as mediaPlayer, so releasePlayer does not release it
        // twice.
        preparingPlayer = null

        // Set default values
        binding.timeText.text = formatElapsed(mediaPlayer.duration.toLong());
        // The video size is known only after preparation, so the ratio is recomputed here.
        determineVideoAspectRatio()

        // Update video volume and start playback
        updateVolume()
        startPlayback()

        // Show controls
        showControls()
        // Controls shown at start hide after 3 seconds unless a tap restarts the timer.
        hideControlsHandler.postDelayed(hideControlsRunnable, 3000)

        // Display video
        binding.loadingContainer.visibility = View.GONE
    }

    private fun onBufferUpdate(player: MediaPlayer, percent: Int) {
        // Buffered percent uses the same 0–100 scale as progress, shown as secondary progress.
        binding.seekBar.secondaryProgress = percent
    }

    private fun onPlaybackCompleted(player: MediaPlayer) {
        // The flag is set first so the next startPlayback rewinds to the beginning.
        completed = true;
        pausePlayback();
        binding.seekBar.progress = 100
        progressHandler.removeCallbacks(seekBarTimeRunnable)
    }

    private fun onPlayerError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        val message = when (extra) {
            // The listed extra codes pick the timeout or unsupported-format text; any other code
            // gets the generic message.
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
        // Returning false makes MediaPlayer also call the completion listener, so
        // onPlaybackCompleted runs after an error.
        return false
    }

    /*** Private helper methods ***/
    private fun updateVolume() {
        // Sound is either full or silent on both channels; there is no partial level.
        val volume = if (enableSound) 1f else 0f
        mediaPlayer?.setVolume(volume, volume)
    }

    private fun showControls() {
        binding.controlsContainer.animate().setDuration(300).alpha(1f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    binding.controlsContainer.apply {
                        // Alpha is reset at the start so the fade always begins from transparent,
                        // including after hideControlsRunnable.
                        this.alpha = 0f
                        this.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The container is enabled only once it is fully shown.
                    binding.controlsContainer.isEnabled = true
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            }).start()
    }

    private fun showError(error: String) {
        // Only the indicator is hidden; the loading container stays visible to show the error
        // text.
        binding.loadingIndicator.visibility = View.GONE
        binding.errorText.text = error
    }

    /**
     * A null URL only releases the old player and leaves nothing preparing.
     */
    private fun preparePlayer() {
        // Stop any exist player or release existing player
        releasePlayer();

        // Load new player if url is provided
        videoUrl?.let { url ->
            val newPlayer = MediaPlayer()
            try {
                newPlayer.let {
                    it.setDataSource(context, url)
                    it.setSurface(surface)
                    it.setOnPreparedListener { player -> onPlayerPrepared(player) }
                    it.setOnBufferingUpdateListener { player, percent ->
                        onBufferUpdate(player, percent)
                    }
                    it.setOnCompletionListener { player -> onPlaybackCompleted(player) }
                    it.setOnErrorListener { player, what, extra -> onPlayerError(player, what, extra) }
                    // prepareAsync returns at once; onPlayerPrepared or onPlayerError runs later
                    // through the listeners.
                    it.prepareAsync()
                    // The player is stored only after prepareAsync is reached; if setDataSource
                    // throws IOException it is released and never stored.
                    preparingPlayer = it
                }
            } catch (error: IOException) {
                newPlayer.release()
                Log.d("MagneticVideoView", "Unable to load the video resource", error)
                showError("Unable to load the video at this time.")
            }
        }
    }
}
