package pl.norririo.treespot.powiat_namyslowski.intro

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSeekBar
import org.robolectric.shadows.ShadowToast
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.treespot.application_basic.screen.guideDatabases
import pl.norririo.treespot.powiat_namyslowski.R
import java.time.Duration

/** The intro's inline audio guide: the three nearest audio places, played through the audio manager. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class IntroScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The intro lays itself out again on every frame (its app bar's offset moves its guidelines): frames come as time passes. */
    @Before
    fun setUp() {
        guideDatabases()
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        AudioGuideTaskProvider().tasks.forEach { it.execute({}) }
    }

    private fun waitFor(condition: () -> Boolean) =
        repeat(100) { if (!condition()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) } }

    @Test
    fun `the inline audio guide plays, pauses and seeks a place's recording, and tells of one it can't play`() {
        ShadowMediaPlayer.setMediaInfoProvider { null }
        @Suppress("UNCHECKED_CAST")
        val intro = Robolectric.buildActivity(BaseTreespotApplication.settings.introActivityClass as Class<Activity>).setup().get()
        val list = intro.findViewById<RecyclerView>(R.id.audio_guide_list)
        waitFor { list.childCount == 3 }
        fun row() = list.getChildAt(0)
        fun icon() = shadowOf(row().findViewById<ImageView>(R.id.play_icon).drawable).createdFromResId
        fun time(id: Int) = row().findViewById<TextView>(id).text.toString()

        row().findViewById<ImageView>(R.id.play_icon).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null && icon() == R.drawable.ic_play }
        assertEquals(intro.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play, icon())

        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(90_000, 0) }
        row().findViewById<ImageView>(R.id.play_icon).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { icon() == R.drawable.ic_pause && time(R.id.total_time) == "1:30" }
        assertEquals(R.drawable.ic_pause, icon())

        val seekBar = row().findViewById<SeekBar>(R.id.progress_view)
        Shadow.extract<ShadowSeekBar>(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 50, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { time(R.id.current_time) == "0:45" }
        assertEquals("0:45" to "1:30", time(R.id.current_time) to time(R.id.total_time))

        row().findViewById<ImageView>(R.id.play_icon).performClick()
        waitFor { icon() == R.drawable.ic_play }
        assertEquals(R.drawable.ic_play, icon())
    }
}
