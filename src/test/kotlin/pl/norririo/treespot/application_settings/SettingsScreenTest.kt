/*
 * Tests `SettingsActivity` against `ContentServer`, the server whose data the tests rewrite and
 * `reset` restores. Each test opens a fresh activity and waits for its asynchronous checks with
 * `waitFor`. It then reads results either from views or from the next service or activity the app
 * started. The screen's areas covered are the database status and update, offline data (size,
 * download, delete, no connection, map area picking), and the Wi-Fi switch, version, about,
 * privacy and language links. A language change also sets the JVM's default locale, so
 * `restoreLocale` resets it after every test.
 */
package pl.norririo.treespot.application_settings

import android.content.Context
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.norririo.framework.core.extensions.getServiceTaskPriority
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.library.audio_manager_library.database.AudioGuideDatabase
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.treespot.application_basic.TreespotTasks
import pl.norririo.treespot.application_basic.screen.waitFor
import pl.norririo.treespot.application_settings.map_area.MapAreaActivity
import pl.norririo.treespot.powiat_namyslowski.SettingsModule
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    /**
     * This is a getter, so every use reads Robolectric's current application.
     */
    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        guideDatabases()
        // Tests rewrite `ContentServer.data`, and `reset` here keeps one test's edit from reaching
        // the next.
        ContentServer.reset()
    }

    /**
     * Each call builds a new activity through its full lifecycle, so its checks against the server
     * run again.
     */
    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Idling the main looper after the click lets posted work, such as starting a service or
     * activity, happen before the caller asserts.
     */
    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This takes, and removes, the next service the application started. `!!` fails the test if
     * none was started or it had no extras.
     */
    private fun nextServiceTasks() = shadowOf(application).nextStartedService.extras!!

    @Test
    fun `the database is checked against the server and an outdated one is updated through the service`() {
        val activity = open()
        // The database check finishes asynchronously, so the test polls until the info text is
        // filled.
        waitFor { text(activity.window.decorView, R.id.database_info).isNotEmpty() }
        assertEquals(application.getString(R.string.database_actual), text(activity.window.decorView, R.id.database_info))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.database_update).visibility)

        // Moving the server's data from "version 1" to "version 2" makes the local database
        // outdated. A new activity is needed because the check runs when the screen opens.
        ContentServer.data.writeText(ContentServer.data.readText().replaceFirst("version 1", "version 2"))
        val refreshed = open()
        val update = refreshed.findViewById<View>(R.id.database_update)
        waitFor { update.visibility == View.VISIBLE }
        assertEquals(application.getString(R.string.database_outdated), text(refreshed.window.decorView, R.id.database_info))
        click(update)
        val extras = nextServiceTasks()
        // `TreespotTasks.tasks` pairs each task with its priority. The update must put every one
        // of those priorities into the service's extras.
        assertEquals(TreespotTasks.tasks.map { it.second }, TreespotTasks.tasks.map { extras.getServiceTaskPriority(it.first) })
    }

    @Test
    fun `a database the server can't be asked about shows the error and its retry`() {
        // With the country changed in the server's data, the status check fails, and the screen
        // shows its refresh control instead of the info.
        ContentServer.data.writeText(ContentServer.data.readText().replaceFirst("country 42", "country 7"))
        val activity = open()
        val refresh = activity.findViewById<View>(R.id.database_refresh)
        waitFor { refresh.visibility == View.VISIBLE }
        // The server data is restored before the retry, so the retry's check succeeds, the info
        // returns and the refresh control hides.
        ContentServer.reset()
        refresh.performClick()
        waitFor { activity.findViewById<View>(R.id.database_info).visibility == View.VISIBLE }
        assertEquals(View.GONE, refresh.visibility)
    }

    @Test
    fun `offline data shows its size, downloads through the service and is deleted`() {
        // Panoramas live in the folder of `FileType.PANORAMA`'s file provider. `mkdirs` is needed
        // because the folder may not exist yet.
        val folder = File(BaseTreespotApplication.fileSettings.getFileProvider(FileType.PANORAMA).getPath())
        folder.mkdirs()
        // A 2048-byte file is shown as "2.0 kB" (2048 / 1024 = 2.0).
        File(folder, "102.png").writeBytes(ByteArray(2048))
        val activity = open()
        val panoramas = activity.findViewById<View>(R.id.offline_panoramas)
        waitFor { text(panoramas, R.id.offline_size).contains("2") }
        assertEquals(application.getString(R.string.offline_saved, "2.0 kB"), text(panoramas, R.id.offline_size))

        click(panoramas.findViewById(R.id.offline_download))
        // Downloading panoramas asks the service for `DOWNLOAD_PANORAMA_TASK` with priority 1.
        assertEquals(1, nextServiceTasks().getServiceTaskPriority(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK))

        // The click helper is not used here, because the deletion is waited for by polling.
        panoramas.findViewById<View>(R.id.offline_delete).performClick()
        // The wait ends only when both the file is gone and the size text has been refreshed to a
        // zero value.
        waitFor { !File(folder, "102.png").exists() && text(panoramas, R.id.offline_size).contains(" 0") }
        assertEquals(application.getString(R.string.offline_saved, "0 B"), text(panoramas, R.id.offline_size))
    }

    @Test
    fun `without a connection a download only tells so`() {
        @Suppress("DEPRECATION")
        shadowOf(application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(open().findViewById<View>(R.id.offline_audio).findViewById(R.id.offline_download))
        assertEquals(application.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        // With no connection, only the toast appears and no service is started.
        assertEquals(null, shadowOf(application).nextStartedService)
    }

    @Test
    fun `the offline map's area is picked on the map and its tiles are downloaded for that area`() {
        val settings = open()
        // For maps, download first opens `MapAreaActivity` to pick the area, instead of starting
        // the service.
        click(settings.findViewById<View>(R.id.offline_maps).findViewById(R.id.offline_download))
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(MapAreaActivity::class.java.name, next.component!!.className)

        // The picker is built from the intent the settings started, so it gets whatever extras the
        // settings put in.
        val picker = Robolectric.buildActivity(MapAreaActivity::class.java, next).setup().get()
        picker.findViewById<View>(R.id.map_area_download).performClick()
        val extras = nextServiceTasks()
        assertEquals(1, extras.getServiceTaskPriority(TreespotTaskConstants.DOWNLOAD_MAP_TASK))
        // The picked area travels under "offlineMapsBounds". Since the picker starts on the
        // configured bounds, their centre must lie inside.
        val bounds = extras.getParcelable<LatLngBounds>("offlineMapsBounds")!!
        assertTrue(bounds.contains(BaseTreespotApplication.settings.offlineMapsBounds.center))
        // the district's area, with its town's castle
        assertTrue(BaseTreespotApplication.settings.offlineMapsBounds.contains(LatLng(51.0776, 17.7186)))
        // The picker closes itself once it hands the download to the service.
        assertTrue(picker.isFinishing)
    }

    @Test
    fun `the Wi-Fi switch, the version, about, privacy and a language flag`() {
        val activity = open()
        val overWifi = activity.findViewById<Switch>(R.id.over_wifi)
        // Syncing over Wi-Fi only is on by default. One click turns it off and stores that in
        // `SynchronizationPreferences`.
        assertTrue(overWifi.isChecked)
        overWifi.performClick()
        assertFalse(SynchronizationPreferences(application).synchronizeOverWifiOnly())
        assertEquals(application.getString(R.string.application_version) + ": 1.3.5", text(activity.window.decorView, R.id.application_version))

        // Each click's started activity is reduced to its simple class name. `nextStartedActivity`
        // removes it, so each click yields its own activity.
        assertEquals(listOf("AboutAppActivity", "WebViewActivity"), listOf(R.id.about_app, R.id.policy_privacy).map {
            activity.findViewById<View>(it).performClick()
            shadowOf(activity).nextStartedActivity.component!!.className.substringAfterLast('.')
        })

        // This counts the rows of `audio_place` in the audio guide database that Koin provides.
        fun audioPlaces() = getKoin().get<AudioGuideDatabase>().readableDatabase.rawQuery("SELECT COUNT(*) FROM audio_place", null).use { it.moveToFirst(); it.getInt(0) }
        // No audio places are loaded before the language is picked.
        assertEquals(0, audioPlaces())
        // Picking German sets the current locale, then finishes settings and starts the configured
        // intro activity.
        activity.findViewById<View>(R.id.language_de).performClick()
        assertEquals("de", LanguageManager.currentLocale!!.language)
        assertTrue(activity.isFinishing)
        assertEquals(BaseTreespotApplication.settings.introActivityClass.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // App's language observer loads the audio guide's places again in the new language
        waitFor { audioPlaces() > 0 }
        assertTrue(audioPlaces() > 0)
    }

    /** The language picked sets the JVM's default locale, which outlives the test. */
    @After
    fun restoreLocale() = Locale.setDefault(Locale.US)
}
