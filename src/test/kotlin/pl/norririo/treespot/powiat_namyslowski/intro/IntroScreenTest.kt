/*
 * Tests the intro's inline audio guide list and the distance text of two row types. `setUp` pauses
 * the choreographer, grants fine location and runs every `AudioGuideTaskProvider` task before the
 * intro is built. Playback is driven through `ShadowMediaPlayer`'s media info provider: null info
 * makes playing fail, while 90,000 ms info gives a playable 1:30 recording. Because frames only
 * come as the looper's clock moves, the local `waitFor` both sleeps and advances the main looper.
 * The second test binds view holders by hand, twice, to check that only the last bind's distance
 * is shown.
 */
package pl.norririo.treespot.powiat_namyslowski.intro

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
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
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.treespot.application_audioguide.list.AudioGuideViewHolder
import pl.norririo.treespot.application_audioguide.list.AudioListView
import pl.norririo.treespot.application_audioguide.list.ViewType
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceViewHolder
import pl.norririo.treespot.application_basic.screen.guideDatabases
import pl.norririo.treespot.powiat_namyslowski.R
import java.time.Duration

/** The intro's inline audio guide: the three nearest audio places, played through the audio manager. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class IntroScreenTest {
    /**
     * This is a getter, so every use reads Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The intro lays itself out again on every frame (its app bar's offset moves its guidelines): frames come as time passes. */
    @Before
    fun setUp() {
        guideDatabases()
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Each audio guide task is executed with an empty callback, which fills the audio guide
        // data the intro's list reads.
        AudioGuideTaskProvider().tasks.forEach { it.execute({}) }
    }

    /**
     * Runs 100 rounds. Each round where the condition is false sleeps 50 ms of real time and
     * advances the main looper 50 ms, so the wait lasts up to about 5 s. It never fails by itself;
     * the assertions after it do.
     */
    private fun waitFor(condition: () -> Boolean) =
        repeat(100) { if (!condition()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) } }

    @Test
    fun `the inline audio guide plays, pauses and seeks a place's recording, and tells of one it can't play`() {
        // With no media info, the player cannot play the recording, so the row shows an error
        // toast and returns to the play icon.
        ShadowMediaPlayer.setMediaInfoProvider { null }
        @Suppress("UNCHECKED_CAST")
        val intro = Robolectric.buildActivity(BaseTreespotApplication.settings.introActivityClass as Class<Activity>).setup().get()
        val list = intro.findViewById<RecyclerView>(R.id.audio_guide_list)
        // The list holds the three nearest audio places.
        waitFor { list.childCount == 3 }
        fun row() = list.getChildAt(0)
        fun icon() = shadowOf(row().findViewById<ImageView>(R.id.play_icon).drawable).createdFromResId
        fun time(id: Int) = row().findViewById<TextView>(id).text.toString()

        row().findViewById<ImageView>(R.id.play_icon).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null && icon() == R.drawable.ic_play }
        assertEquals(intro.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play, icon())

        // A 90,000 ms recording is shown with a total time of 1:30.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(90_000, 0) }
        row().findViewById<ImageView>(R.id.play_icon).performClick()
        // Advancing the looper lets the player prepare and start before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { icon() == R.drawable.ic_pause && time(R.id.total_time) == "1:30" }
        assertEquals(R.drawable.ic_pause, icon())

        val seekBar = row().findViewById<SeekBar>(R.id.progress_view)
        // The seek is sent to the listener as a user change of 50, which the test expects to land
        // at 0:45, half of the 90 s recording.
        Shadow.extract<ShadowSeekBar>(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 50, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor { time(R.id.current_time) == "0:45" }
        assertEquals("0:45" to "1:30", time(R.id.current_time) to time(R.id.total_time))

        // A second click on the playing row pauses it.
        row().findViewById<ImageView>(R.id.play_icon).performClick()
        // a progress tick before the pause reaches the screen
        ViewModelProvider(intro as ComponentActivity).get(IntroViewModel::class.java).setAudioState(Millisecond(45_000), Millisecond(90_000))
        waitFor { icon() == R.drawable.ic_play }
        assertEquals(R.drawable.ic_play, icon())

        // Two play states before one layout, as when a stream stops at once: the row shows the newest
        list.adapter!!.notifyItemChanged(0, PlayState.PLAYING(Millisecond(0), Millisecond(90_000)))
        list.adapter!!.notifyItemChanged(0, PlayState.INIT)
        waitFor { !list.hasPendingAdapterUpdates() }
        assertEquals(R.drawable.ic_play, icon())
    }

    @Test
    fun `a recommended card and an audio guide row show the distance of their last bind`() {
        // The views are inflated against a `FrameLayout` for their layout params but are not
        // attached to it.
        fun view(layout: Int) = LayoutInflater.from(app).inflate(layout, FrameLayout(app), false)
        fun shown(holder: RecyclerView.ViewHolder, id: Int) = (holder.itemView.findViewById<TextSwitcher>(id).currentView as TextView).text.toString()
        val card = PlaceViewHolder(view(R.layout.row_place_recommended))
        // The first bind has an empty distance and the second has "13 m". The card must show the
        // later one.
        card.bind(0, SimpleItem(1, distance = ""))
        card.bind(0, SimpleItem(1, distance = "13 m"))
        val row = AudioGuideViewHolder(view(R.layout.row_audioguide)) {}
        // The row's distance is the last argument, 13.
        val place = AudioListView(1, ViewType.Other, 1, 0, "Namysłów Castle", false, false, 0, "", 13)
        row.bind(0, place)
        // The payload bind carries the distance 13 again. The row shows it in the app's distance
        // format.
        row.bindWithPayload(0, place, listOf(arrayListOf<Any>(13)))

        assertEquals("13 m", shown(card, R.id.item_distance_from_user_switcher))
        assertEquals(13.toDistanceStringFormat(), shown(row, R.id.distance_from_user_switcher))
    }
}
