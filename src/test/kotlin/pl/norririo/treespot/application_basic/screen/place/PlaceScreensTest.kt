/*
 * Robolectric tests of the place screens: the place list with its category filter, name search and
 * distance order, a place's page with its description, contacts and trips, a place without
 * appointment data, and the event list. Each test rebuilds the databases and starts a screen
 * through start, with the category type and the load task in its extras. It then waits with
 * waitFor until rows, which reads only the list's laid-out children, gives the expected names.
 */
package pl.norririo.treespot.application_basic.screen.place

import android.Manifest
import pl.norririo.treespot.application_basic.screen.guideDatabases
import android.location.Location
import android.location.LocationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.extensions.getItemId
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.extensions.putCategoryType
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.library.audio_manager_library.AudioGuideDatabaseModule
import pl.norririo.library.audio_manager_library.manager.AudioguideManager
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.rows
import pl.norririo.treespot.application_basic.screen.start
import pl.norririo.treespot.application_basic.screen.waitFor
import pl.norririo.treespot.application_basic.audio.dialog.AudioDialogViewModel
import pl.norririo.treespot.application_basic.screen.event.list.EventListActivity
import pl.norririo.treespot.application_basic.screen.place.detail.ItemDetailActivity
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListActivity

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PlaceScreensTest {

    @Before
    fun setUp() {
        // The served content is reset before the content database is built from it, as in the
        // other screen tests.
        guideDatabases()
        ContentServer.reset()
        TreespotDatabaseManager.createDatabase()
    }


    @Test
    fun `the place list narrows to the picked category and the typed name, and a row opens the place`() {
        val activity = start(PlaceListActivity::class.java,
            Bundle().putCategoryType(CategoryType.PLACE).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE))
        // The shared waitFor never fails, so the asserts below are what check the result.
        waitFor { rows(activity).size == 3 }
        assertEquals(setOf("Namysłów Castle", "Church of Saints Peter and Paul", "Smogorzów Church"), rows(activity).toSet())

        // the filter panel slides as frames draw it
        val panel = (activity as PlaceListActivity).inflater.slidingPanelView!!
        // Robolectric draws no frames, so each of the 50 steps moves the looper clock 16 ms and
        // calls computeScroll by hand, about 800 ms in all.
        fun slide() = repeat(50) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16)).also { panel.computeScroll() } }
        // Opens the filter panel, which slide() then moves into view.
        activity.onCategoryClicked()
        slide()
        assertTrue(panel.isVisible)
        // listOfNotNull leaves the filter list empty if fromCategoryIdsInItem gives null.
        activity.applyFilterOptions(listOfNotNull(listOf(2).fromCategoryIdsInItem()))
        waitFor { rows(activity).size == 2 }
        // Applying the filter closes the panel, which is checked after another slide.
        slide()
        assertEquals(setOf("Church of Saints Peter and Paul", "Smogorzów Church"), rows(activity).toSet())
        assertFalse(panel.isVisible)
        // The lower-case query must still match "Smogorzów Church".
        activity.findViewById<EditText>(R.id.search_text).setText("smogorz")
        waitFor { rows(activity).size == 1 }
        assertEquals(listOf("Smogorzów Church"), rows(activity))

        activity.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // The one remaining row opens item 3.
        assertEquals(ItemDetailActivity::class.java.name to 3, next.component!!.className to next.extras!!.getItemId())
    }

    @Test
    fun `the place list puts the nearest place first`() {
        // Granted before start, so the list may use the device's location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = start(PlaceListActivity::class.java,
            Bundle().putCategoryType(CategoryType.PLACE).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE))
        // standing in Smogorzów, 5 km south-west of Namysłów
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.0320; longitude = 17.6880 })
        val nearestFirst = listOf("Smogorzów Church", "Church of Saints Peter and Paul", "Namysłów Castle")
        // The rows re-sort once the location arrives, so the wait compares the whole order, not
        // just the size.
        waitFor { rows(activity) == nearestFirst }
        assertEquals(nearestFirst, rows(activity))
    }

    @Test
    fun `a place shows its name, description, contacts and the trips through it`() {
        val activity = start(ItemDetailActivity::class.java, Bundle().apply { putItemId(1) })
        val description = shadowOf(activity.findViewById<WebView>(R.id.item_description))
        // The HTML and the related routes load asynchronously, so the wait covers both.
        waitFor { description.lastLoadDataWithBaseURL != null && activity.findViewById<View>(R.id.related_routes).visibility == View.VISIBLE }
        assertEquals("Namysłów Castle", activity.findViewById<TextView>(R.id.item_name).text.toString())
        assertTrue("A Gothic castle" in description.lastLoadDataWithBaseURL.data)
        assertEquals("ul. Zamkowa 1", activity.findViewById<TextView>(R.id.item_address).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.related_routes).visibility)
        // The trip rows fill in after the section is shown, so they get a wait of their own.
        waitFor { rows(activity).isNotEmpty() }
        assertEquals(listOf("Monument trail"), rows(activity))
        activity.findViewById<View>(R.id.info_phone).performClick()
        activity.findViewById<View>(R.id.info_www).performClick()
        // nextStartedActivity gives the most recently started intent first, so the www VIEW intent
        // comes before the DIAL intent from the earlier phone click.
        assertEquals(listOf("${Intent.ACTION_VIEW} http://tourism.example/zamek", "${Intent.ACTION_DIAL} tel:+48 77 410 00 01"),
            List(2) { shadowOf(activity).nextStartedActivity.let { "${it.action} ${it.data}" } })
    }

    @Test
    fun `a place without the appointment param opens too`() {
        val activity = start(ItemDetailActivity::class.java, Bundle().apply { putItemId(3) })
        // The button's visibility is set once the place has loaded, so the wait is on GONE.
        waitFor { activity.findViewById<View>(R.id.make_an_appointment_button).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.make_an_appointment_button).visibility)
        assertEquals("Smogorzów Church", activity.findViewById<TextView>(R.id.item_name).text.toString())
        // no phone: the button is greyed and does nothing
        assertEquals(false, activity.findViewById<View>(R.id.info_phone).hasOnClickListeners())
        // The greyed state is checked through the tint of the button's icon.
        assertEquals(activity.getColor(R.color.gray_active_icon), activity.findViewById<View>(R.id.info_phone).findViewById<ImageView>(R.id.info_drawable).imageTintList!!.defaultColor)
    }

    @Test
    fun `the event list shows the events`() {
        val activity = start(EventListActivity::class.java,
            Bundle().putCategoryType(CategoryType.EVENT).putTask(ItemListTaskFactory.Tasks.LOAD_BY_CATEGORY_TYPE, 1))
        waitFor { rows(activity).isNotEmpty() }
        // The event list holds a single row.
        assertEquals(listOf("Namysłów Days"), rows(activity))
    }
}
