/*
 * Drives the video view through a Robolectric MediaPlayer that knows the url as a 120 s clip.
 * Setup registers that clip, captures the player the view creates, sets the url, hands the
 * TextureView a surface and idles the main looper so preparing and starting run. The tests then
 * check the play/pause icon and the time text. They also check how seek bar percent maps to player
 * position and that only errors reach the error text. The last test covers how a finished clip
 * restarts.
 */
package com.velrevio.mxt_ecomm_shared_android.views

import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.velrevio.mxt_ecomm_shared_android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MagneticVideoViewTest {
    private val url = Uri.parse("file:///sdcard/clip.mp4")
    private lateinit var view: MagneticVideoView
    private lateinit var player: MediaPlayer

    @Before
    fun playVideo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // MediaInfo takes the duration, 120_000 ms, and a preparation delay of 0, so preparing
        // completes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, url), ShadowMediaPlayer.MediaInfo(120_000, 0))
        // The listener is set before the view is built, so whichever player the view creates is
        // kept in player; a test reading player throws if none was created.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        view = MagneticVideoView(activity)
        activity.setContentView(view)
        view.videoUrl = url
        // The texture gets its surface from the display; here it is handed over directly.
        (view.getChildAt(0) as TextureView).surfaceTextureListener!!
            .onSurfaceTextureAvailable(SurfaceTexture(false), 320, 180)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <V : View> find(id: Int): V = view.findViewById(id)

    private fun tapPlayPause() {
        find<View>(R.id.playPauseButton).performClick()
        // Idling after each click applies any work the view posts, such as icon changes, before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * createdFromResId identifies which drawable resource the button currently shows.
     */
    private fun shownIcon(): Int = shadowOf((find<ImageView>(R.id.playPauseButton)).drawable).createdFromResId

    @Test
    fun playsPausesAndSeeks() {
        assertTrue(player.isPlaying)
        // The 120_000 ms duration is shown as hours, minutes and seconds: 00:02:00.
        assertEquals("00:02:00", find<TextView>(R.id.timeText).text.toString())
        assertEquals(View.GONE, find<View>(R.id.loadingContainer).visibility)
        assertEquals(R.drawable.ic_pause, shownIcon())

        tapPlayPause()
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.ic_play, shownIcon())

        // A drag of the seek bar to 25 % moves the player to 30 s of 120 s.
        val seekBar = find<SeekBar>(R.id.seekBar)
        // With fromUser true, 25 of 100 maps to 25 % of 120_000 ms, which is 30_000 ms.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 25, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(30_000, player.currentPosition)

        tapPlayPause()
        assertTrue(player.isPlaying)
        // Resuming after the seek keeps the seeked position instead of starting over.
        assertEquals(30_000, player.currentPosition)
    }

    @Test
    fun showsErrorsButNotInfoEvents() {
        // A buffering info event leaves the error text empty.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        assertEquals("", find<TextView>(R.id.errorText).text.toString())

        // An error event, unlike an info event, fills errorText with the message asserted below.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1007)
        assertEquals("The video format is not currently supported.", find<TextView>(R.id.errorText).text.toString())
    }

    @Test
    fun restartsOnceAfterCompletionThenResumes() {
        // Robolectric's player would complete again at once from the very end, so the end is 1 s away.
        shadowOf(player).setCurrentPosition(119_000)
        shadowOf(player).invokeCompletionListener()
        // On completion the seek bar is set to its maximum of 100.
        assertEquals(100, find<SeekBar>(R.id.seekBar).progress)

        // The first play after completion starts again from 0. A pause, a move to 5_000 and
        // another play then resume at 5_000, so the restart happens only once.
        tapPlayPause()
        assertTrue(player.isPlaying)
        assertEquals(0, player.currentPosition)
        tapPlayPause()
        shadowOf(player).setCurrentPosition(5_000)
        tapPlayPause()
        assertTrue(player.isPlaying)
        assertEquals(5_000, player.currentPosition)
    }
}
