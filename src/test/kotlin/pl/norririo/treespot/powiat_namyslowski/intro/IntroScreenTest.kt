package pl.norririo.treespot.powiat_namyslowski.intro

import android.Manifest.permission.ACCESS_FINE_LOCATION
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.treespot_audioguide_framework.backgroundTasks.AudioGuideTaskProvider
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.treespot.application_audioguide.AudioGuideModule
import pl.norririo.treespot.application_basic.screen.waitFor
import pl.norririo.treespot.powiat_namyslowski.R

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class IntroScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        guideDatabases()
        ContentServer.reset()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        AudioGuideTaskProvider().tasks.forEach { it.execute({}) }
    }

    private fun names(activity: IntroActivity, list: Int) = activity.findViewById<RecyclerView>(list).let { view ->
        (0 until view.childCount).map { view.getChildAt(it).findViewById<TextView>(R.id.item_name).text.toString() }
    }

    @Test
    fun `the intro shows the recommended places, trips, region secrets, news, panoramas and the audio places`() {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        waitFor { names(activity, R.id.audio_guide_list).size == 3 }
        assertEquals(listOf("Namysłów Castle"), names(activity, R.id.places_list))
        assertEquals(listOf("Monument trail"), names(activity, R.id.trips_list))
        assertEquals(listOf("History of the region"), names(activity, R.id.region_secrets_list))
        assertEquals(listOf("New season"), names(activity, R.id.articles_list))
        assertEquals("1 panorama", activity.findViewById<TextView>(R.id.panorama_size).text.toString())
        assertEquals(3, names(activity, R.id.audio_guide_list).size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.home_icon).visibility)
    }
}
