package com.velrevio.mxt_ecomm_shared_android.views

import android.app.Activity
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.velrevio.mxt_ecomm_shared_android.R
import java.io.File
import java.nio.ByteBuffer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The README's example of the video view (`mvn -q test -Dtest=MagneticVideoViewExample`): it plays
 * src/test/resources/video/sample_video.mp4 (3 s, 64x36, made with ffmpeg's test pattern), pauses,
 * seeks to the middle with the seek bar and plays on, printing what the controls show.
 * Robolectric's MediaPlayer decodes nothing, so it is told the file's length, read from the file.
 */
@RunWith(RobolectricTestRunner::class)
class MagneticVideoViewExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bytes = javaClass.getResourceAsStream("/video/sample_video.mp4")!!.readBytes()
        val file = File(activity.cacheDir, "sample_video.mp4").apply { writeBytes(bytes) }
        val url = Uri.fromFile(file)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, url), ShadowMediaPlayer.MediaInfo(lengthMs(bytes), 0))

        val view = MagneticVideoView(activity)
        activity.setContentView(view)
        view.videoUrl = url
        (view.getChildAt(0) as TextureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 360)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val playPause = view.findViewById<View>(R.id.playPauseButton)
        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        fun show(step: String) = println("$step: length ${view.findViewById<TextView>(R.id.timeText).text}, " +
                "at ${view.findViewById<TextView>(R.id.currentTimeText).text}, seek bar ${seekBar.progress} %")

        show("playing")
        looper.idleFor(java.time.Duration.ofSeconds(1))
        show("after 1 s")
        playPause.performClick()
        show("paused")
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 50, true)
        playPause.performClick()
        looper.idleFor(java.time.Duration.ofSeconds(1))
        show("seeked to 50 % and playing")
    }

    /** The movie header's duration: "mvhd", version 0, then creation, modification, time scale, duration. */
    private fun lengthMs(mp4: ByteArray): Int {
        val at = String(mp4, Charsets.ISO_8859_1).indexOf("mvhd") + 4
        val header = ByteBuffer.wrap(mp4, at + 12, 8)
        return (header.int.let { scale -> header.int * 1000L / scale }).toInt()
    }
}
