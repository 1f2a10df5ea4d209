/*
 * Drives AudioGuideActivity under Robolectric on a fixed 360×800 dp screen. setUp fills the guide
 * databases, grants fine location, registers a 60 s recording for each of three URLs with the
 * shadow media player, and runs the audio guide's load tasks. Each screen test opens the activity
 * through startAudioGuide, which also starts the location service the activity asked for. It then
 * feeds positions through moveTo and polls the list, the bottom panel, the dialogs and the map
 * with waitFor until the asynchronous updates have landed.
 */
package pl.norririo.treespot.application_audioguide

import android.Manifest.permission.ACCESS_FINE_LOCATION
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import github.com.coneey.rxaudiomanager.mediaListener.MediaState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_audioguide_framework.service.AudioGuideStreamingViewModel
import pl.norririo.framework.treespot_framework.backgroundTasks.DownloadAudioTask
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.library.audio_manager_library.database.AudioTripRepository
import pl.norririo.library.audio_manager_library.database.VisitedPlacesRepository
import pl.norririo.library.audio_manager_library.service.AudioGuideLocationService
import pl.norririo.treespot.application_audioguide.list.AudioListView
import pl.norririo.treespot.application_audioguide.map.AudioGuideMapFragment
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialog
import pl.norririo.treespot.application_basic.audio.model.AudioFile
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.waitFor

/** The audio guide on the content server's places with a recording (items 1, 2 and 3), loaded as trip 0. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AudioGuideTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by startAudioGuide; moveTo reads it, so it must run after that.
     */
    private lateinit var service: AudioGuideLocationService
    /**
     * Read again on each access, so it gives trip 0's visited item ids as stored at that moment.
     */
    private val visited get() = getKoin().get<VisitedPlacesRepository>().getVisitedPlaces(0)

    @Before
    fun setUp() {
        // The databases come first, since the load tasks below and the screen read from them.
        guideDatabases()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // The shadow media player prepares only data sources registered like this; each gets a 60
        // 000 ms duration and no preparation delay.
        listOf(103, 108, 109).forEach {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://tourism.example/media/get/$it"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        // Runs each task with an empty callback; the first test reads the trips right after,
        // without waiting.
        AudioGuideTaskProvider().tasks.forEach { it.execute({}) }
    }

    /** Opens the screen as the navigator does, and starts the location service it asks for. */
    private fun startAudioGuide(): AudioGuideActivity {
        // setup() takes the activity through create, start and resume, and during that it asks for
        // the location service.
        val activity = Robolectric.buildActivity(AudioGuideActivity::class.java).setup().get()
        // nextStartedService is the intent the activity just started; building the service from it
        // and calling startCommand runs that service.
        service = Robolectric.buildService(AudioGuideLocationService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        return activity
    }

    /**
     * Delivers a GPS fix through the service's own LocationManager, so it reaches the listeners
     * registered there.
     */
    private fun moveTo(latitude: Double, longitude: Double) = shadowOf(service.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })

    /** The list's rows: a place's name, or "-" for a header. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(activity: AudioGuideActivity) = (activity.findViewById<RecyclerView>(R.id.list).adapter as ListAdapter<AudioListView, *>)
        .currentList.map { it.name.ifEmpty { "-" } }

    /**
     * Searches inside the bottom panel because ids such as info_text also occur in the list, as
     * the empty-trip test shows.
     */
    private fun panel(activity: AudioGuideActivity, id: Int) =
        activity.findViewById<View>(R.id.audio_guide_bottom_panel).findViewById<TextView>(id)

    /**
     * The player counts as shown only when VISIBLE; GONE and INVISIBLE both read as hidden.
     */
    private fun playerShown(activity: AudioGuideActivity) =
        activity.findViewById<View>(R.id.player_layout).visibility == View.VISIBLE

    /**
     * Null while no fragment carries the tag, which the waits below use to see a dialog appear or
     * go away.
     */
    private fun dialog(activity: AudioGuideActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun player(activity: AudioGuideActivity) = ViewModelProvider(activity).get(AudioGuideStreamingViewModel::class.java)

    /**
     * Trip 0 is compared sorted, since its order is not asserted; trip 10 is compared in order, as
     * that trip's own sequence of places with their recordings.
     */
    @Test
    fun `the load tasks copy the places with a recording, all as trip 0 and each trip's in its order`() {
        val trips = getKoin().get<AudioTripRepository>()
        assertEquals(listOf(1, 2, 3), trips.getAudioPlaces(0).map { it.itemId }.sorted())
        assertEquals(listOf(1 to "http://tourism.example/media/get/103", 2 to "http://tourism.example/media/get/108"),
            trips.getAudioPlaces(10).map { it.itemId to it.uri })
        // Item 3's name comes through the copy unchanged.
        assertEquals("Smogorzów Church", trips.getAudioPlaces(0).single { it.itemId == 3 }.name)
    }

    @Test
    fun `the screen lists the nearest place as current, then the others by distance, and maps them all`() {
        val activity = startAudioGuide()
        moveTo(51.0330, 17.6880) // 110 m north of Smogorzów Church
        // A "-" row is a header: the first section holds the current, nearest place, and the
        // second holds the rest by distance.
        val expected = listOf("-", "Smogorzów Church", "-", "Church of Saints Peter and Paul", "Namysłów Castle")
        // The list and the panel update separately, so both are awaited before asserting.
        waitFor { rows(activity) == expected && panel(activity, R.id.title).text.isNotEmpty() }
        assertEquals(expected, rows(activity))
        assertEquals("Smogorzów Church", panel(activity, R.id.title).text.toString())

        // The map fragment sits in the child fragment manager of the fragment in
        // fragment_container.
        val mapFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager
            .findFragmentById(R.id.audio_guide_map) as AudioGuideMapFragment
        var mapped = emptyList<Int>()
        // Collects the item ids of every rendered cluster's items, so places grouped into one
        // marker each still count.
        mapFragment.poiCreator.runOnClusterManager { manager -> mapped = manager.mRenderer.mMarkers.keys.flatMap { c -> c.items.map { it.itemId } } }
        assertEquals(listOf(1, 2, 3), mapped.sorted())
        lateinit var map: GoogleMap
        // map is read on the next line, so this relies on the callback having run by then.
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        // Tapping the church's info window starts an activity whose extras carry its item id, 3.
        map.clickMarker(map.markers.single { it.title == "Smogorzów Church" })
        map.clickInfoWindow()
        assertEquals(3, shadowOf(activity).nextStartedActivity.extras!!.getItemId())

        // Child 0 is the header, so child 1 is the current place's row; tapping it opens the
        // detail screen for item 3.
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(1).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(ItemDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.extras!!.getItemId())
    }

    @Test
    fun `reaching the current place asks, then plays it, stores it as visited and moves on`() {
        val activity = startAudioGuide()
        moveTo(51.0321, 17.6881) // at Smogorzów Church
        // Arriving asks first through NEW_AUDIO_DIALOG, and nothing is stored as visited before
        // the answer.
        waitFor { dialog(activity, "NEW_AUDIO_DIALOG") != null }
        assertTrue(visited.isEmpty())
        dialog(activity, "NEW_AUDIO_DIALOG")!!.requireView().findViewById<View>(R.id.yes).performClick()
        // The state is taken from the first value the media info stream gives at each poll.
        waitFor { player(activity).mediaManager.mediaInfoObservable.blockingFirst().state == MediaState.RUNNING }

        assertEquals(MediaState.RUNNING, player(activity).mediaManager.mediaInfoObservable.blockingFirst().state)
        // Playing the place is what stores it as visited for trip 0.
        assertEquals(setOf(3), visited)
        assertTrue(playerShown(activity))
        assertEquals("Smogorzów Church", panel(activity, R.id.player_title).text.toString())
        assertTrue(dialog(activity, "AUDIO_DIALOG") is AudioDialog)
        // The heard place leaves the first section: the next nearest becomes current, the rest
        // follow, and the heard one gets a section of its own at the end.
        val expected = listOf("-", "Church of Saints Peter and Paul", "-", "Namysłów Castle", "-", "Smogorzów Church")
        waitFor { rows(activity) == expected }
        assertEquals(expected, rows(activity))
        lateinit var map: GoogleMap
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        // The icon's centre pixel tells a visited marker apart from the others.
        val icon = map.markers.single { it.title == "Smogorzów Church" }.icon!!.bitmap!!
        assertEquals(0xFF9E9E9E.toInt(), icon.getPixel(icon.width / 2, icon.height / 2)) // audio_marker_visited's grey
    }

    @Test
    fun `skip makes the next nearest place current, and the end shows once all are heard`() {
        val activity = startAudioGuide()
        moveTo(51.0790, 17.7186) // 150 m north of Namysłów Castle
        lateinit var map: GoogleMap
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        waitFor { panel(activity, R.id.title).text.isNotEmpty() }
        map.moveCamera(CameraUpdateFactory.zoomTo(12f)) // the castle and the church share a marker
        // Skip is the panel's action button, and each press moves on to the next place.
        val skip = panel(activity, R.id.action_button)
        for (next in listOf("Namysłów Castle", "Church of Saints Peter and Paul", "Smogorzów Church")) {
            // Each round waits for the expected place to become current before skipping it.
            waitFor { panel(activity, R.id.title).text.toString() == next }
            assertEquals(next, panel(activity, R.id.title).text.toString())
            skip.performClick()
        }
        // After the last skip, the panel shows the end text, and every skipped place counts as
        // visited.
        waitFor { panel(activity, R.id.info_text).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.end), panel(activity, R.id.info_text).text.toString())
        assertEquals(setOf(1, 2, 3), visited)
        // zoomed in, each heard place has its own marker with the visited grey
        map.moveCamera(CameraUpdateFactory.zoomTo(19f))
        // Only the castle and the Church of Saints Peter and Paul are checked, the two places that
        // shared a marker at zoom 12.
        assertEquals(listOf(0xFF9E9E9E.toInt(), 0xFF9E9E9E.toInt()), listOf("Namysłów Castle", "Church of Saints Peter and Paul").map { name ->
            map.markers.single { it.title == name }.icon!!.bitmap!!.let { it.getPixel(it.width / 2, it.height / 2) } })
    }

    @Test
    fun `reset keeps the visits on no, and on yes forgets them and stops the playing`() {
        val activity = startAudioGuide()
        moveTo(51.0321, 17.6881)
        waitFor { dialog(activity, "NEW_AUDIO_DIALOG") != null }
        dialog(activity, "NEW_AUDIO_DIALOG")!!.requireView().findViewById<View>(R.id.yes).performClick()
        waitFor { player(activity).mediaManager.mediaInfoObservable.blockingFirst().state == MediaState.RUNNING }
        // Opens the reset dialog from the toolbar, answers it and waits for it to close, so the
        // next assertion sees the outcome.
        fun answer(id: Int) {
            activity.findViewById<View>(R.id.toolbar_restart_button).performClick()
            waitFor { dialog(activity, "resetDialog") != null }
            dialog(activity, "resetDialog")!!.requireView().findViewById<View>(id).performClick()
            waitFor { dialog(activity, "resetDialog") == null }
        }

        // Answering no keeps the visit to item 3.
        answer(R.id.no)
        assertEquals(setOf(3), visited)
        // Answering yes clears trip 0's visits and stops playback; the player layout hides only
        // afterwards, hence the wait.
        answer(R.id.yes)
        assertTrue(visited.isEmpty())
        assertEquals(MediaState.STOPPED, player(activity).mediaManager.mediaInfoObservable.blockingFirst().state)
        waitFor { !playerShown(activity) }
        assertFalse(playerShown(activity))
    }

    @Test
    fun `a trip without places shows the empty text`() {
        // Emptying trip 0 before the screen opens leaves it no places to list.
        getKoin().get<AudioGuideDatabase>().writableDatabase.execSQL("DELETE FROM audio_place WHERE trip_id = 0")
        val activity = startAudioGuide()
        // The list's own info_text, which is distinct from the panel's view with the same id.
        val listText = activity.findViewById<View>(R.id.audio_guide_list).findViewById<TextView>(R.id.info_text)
        waitFor { listText.visibility == View.VISIBLE && panel(activity, R.id.info_text).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.audioguide_is_empty), listText.text.toString())
        assertEquals(activity.getString(R.string.audioguide_is_empty), panel(activity, R.id.info_text).text.toString())
    }

    @Test
    fun `the audio download saves each recording as its multimedia id under AUDIO and drops files no longer listed`() {
        getKoin().get<SynchronizationPreferences>().putSynchronizeOverWifi(false)
        val folder = File(app.filesDir, "audio").apply { mkdirs() }
        // A stale file that is not in the list checks that the download removes files it no longer
        // has a recording for.
        File(folder, "999.mp3").writeText("stale")
        DownloadAudioTask().execute({})
        // Each recording is saved under its multimedia id with .mp3, and the stale 999.mp3 is
        // gone.
        assertEquals(listOf("103.mp3", "108.mp3", "109.mp3"), folder.list()!!.sorted())
        // The RIFF opening bytes show the file holds downloaded data rather than text the test
        // wrote.
        assertTrue(File(folder, "103.mp3").readBytes().copyOfRange(0, 4).contentEquals("RIFF".toByteArray()))
        // Once downloaded, the recording's URL resolves to AudioFile.File.
        assertTrue(AudioFile.loadAudio("http://tourism.example/media/get/103") is AudioFile.File)
    }
}
