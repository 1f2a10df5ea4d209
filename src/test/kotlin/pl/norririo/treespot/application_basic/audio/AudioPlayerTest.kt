/*
 * Tests the audio widget and the audio dialog against a single audio place. setUp leaves the
 * active trip 0 holding item 1, named Zamek, with a recording whose 90 s duration the shadow media
 * player knows. For a place outside the active trip the widget hides itself, and for item 1 it
 * plays and writes a visit. The dialog shows the place and turns a seek given in percent into a
 * time.
 */
package pl.norririo.treespot.application_basic.audio

import android.os.Looper
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import github.com.coneey.rxaudiomanager.MediaManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialogViewModel
import android.widget.SeekBar
import android.widget.TextView
import java.time.Duration
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSeekBar
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialog

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {
    /**
     * The same URI goes into the audio place row and into the media player registration, so
     * playback finds the registered duration.
     */
    private val uri = "http://tourism.example/media/get/103"

    /** An audio trip (the active one, 0) with the castle's recording. */
    @Before
    fun setUp() {
        guideDatabases()
        // The active trip holds this place alone (App's start may have loaded the guide's audio places)
        getKoin().get<AudioGuideDatabase>().writableDatabase.execSQL("DELETE FROM audio_place")
        // The VALUES are positional and follow the table's column order.
        getKoin().get<AudioGuideDatabase>().writableDatabase
            .execSQL("INSERT INTO audio_place VALUES (0, 1, 'Zamek', ?, NULL, NULL, 0)", arrayOf(uri))
        // 90 000 ms shows as 1:30, and half of it as 0:45.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), ShadowMediaPlayer.MediaInfo(90_000, 0))
    }

    @Test
    fun playsOnlyPlacesOfTheActiveAudioTripAndMarksThemVisited() {
        val store = getKoin().get<AudioGuideDatabase>().writableDatabase
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Inflates the dialog layout with no parent and binds a new AudioWidget to it for the
        // given item. It then idles the main looper so the widget's posted updates apply before
        // any assertion.
        fun widget(itemId: Int) = LayoutInflater.from(activity).inflate(R.layout.dialog_audio, null).also {
            AudioWidget(AudioDialogViewModel(getKoin().get(), ItemRepository(SimpleItemConverter())), activity,
                MediaManagerFactory.getServiceMediaManager(activity), it).start(itemId)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Item 2 has no row in audio_place, so the widget hides itself.
        assertEquals(View.GONE, widget(2).visibility)
        val player = widget(1)
        assertEquals(View.VISIBLE, player.visibility)
        player.findViewById<ImageView>(R.id.play_icon).performClick()
        // Idling lets the play click take effect before the icon is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The icon switches to ic_pause once playback starts.
        assertEquals(R.drawable.ic_pause, shadowOf(player.findViewById<ImageView>(R.id.play_icon).drawable).createdFromResId)
        // Playing stores the visit as trip 0, item 1.
        store.rawQuery("SELECT trip_id, item_id FROM visited_place", null).use {
            it.moveToFirst()
            assertEquals(0 to 1, it.getInt(0) to it.getInt(1))
        }
    }

    @Test
    fun theDialogShowsThePlaceAndSeeksByPercent() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Idling after show lets the fragment be added and its view created before it is looked
        // up.
        AudioDialog.newInstance(1).show(activity.supportFragmentManager, "AUDIO_DIALOG")
        shadowOf(Looper.getMainLooper()).idle()
        val view = (activity.supportFragmentManager.findFragmentByTag("AUDIO_DIALOG") as AudioDialog).requireView()
        assertEquals("Zamek", view.findViewById<TextView>(R.id.title).text)
        assertEquals("ul. Zamkowa 1", view.findViewById<TextView>(R.id.item_address).text)
        // The 90 s duration is shown as minutes and seconds.
        assertEquals("1:30", view.findViewById<TextView>(R.id.total_time).text)

        view.findViewById<ImageView>(R.id.play_icon).performClick()
        val seekBar = view.findViewById<SeekBar>(R.id.progress_view)
        // Calls the listener directly, as a user drag would, with fromUser true; 50 is a percent,
        // so 50 % of 90 s is 45 s.
        Shadow.extract<ShadowSeekBar>(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 50, true)
        // Advances the main looper by 600 ms so that work posted within that time runs before the
        // current time is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("0:45", view.findViewById<TextView>(R.id.current_time).text)
    }
}
