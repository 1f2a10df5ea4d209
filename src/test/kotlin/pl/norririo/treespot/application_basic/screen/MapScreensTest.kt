/*
 * Robolectric tests of the map screens: the global map with its places, route, trip panel and
 * category filter, the place drawings after a content update, and the AR overlay. Each test first
 * builds the app's databases and the content database from the served data. It then starts an
 * activity as the navigator would, and lets the main looper run through waitFor or waitForValue
 * until asynchronous loading shows the expected markers, rows or views. The served content and the
 * databases are shared between tests, so setUp rebuilds them in a fixed order before every test.
 */
package pl.norririo.treespot.application_basic.screen

import kotlinx.coroutines.runBlocking
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.treespot.application_basic.screen.map.placeDrawings.PlaceDrawingRepository
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.ContentServer
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem
import pl.norririo.library.augmented_reality_library.fragment.AugmentedRealityFragment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.ar.ArActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.map.GlobalMapFragment
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class MapScreensTest {
    /**
     * The Robolectric application, used here to build intents, grant permissions and reach system
     * services.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The app's own databases come first. The content database is created only after
        // ContentServer.reset, so it is built from the reset data rather than from the rows that
        // aPlaceWhoseMapImageFailsLeavesTheOtherDrawings writes into ContentServer.data.
        guideDatabases()
        ContentServer.reset()
        TreespotDatabaseManager.createDatabase()
    }


    @Test
    fun globalMapShowsPlacesAndRoutesAndFollowsTheCategoryFilter() {
        // As the navigator's map entry starts it
        val extras = Bundle().putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER).putTask(GlobalMapTasks.SHOW_ALL_POIS)
            .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS).putTask(GlobalMapTasks.ENABLE_POI_FILTER)
            .putMapUpdateStrategy(MapUpdateStrategy.POIS)
        // setup() drives the activity through create, start and resume, so the map fragment and
        // its view exist on return.
        val activity = Robolectric.buildActivity(GlobalMapActivity::class.java, Intent(app, GlobalMapActivity::class.java).putExtras(extras))
            .setup().get()
        lateinit var map: GoogleMap
        // The callback is delivered on the main looper, so map is assigned while waitForValue
        // idles it.
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        // Returns only once the route polyline exists and exactly three markers are on the map;
        // otherwise waitForValue fails with "timed out" after 100 tries 50 ms apart.
        waitForValue { map.polylines.firstOrNull()?.takeIf { map.markers.size == 3 } }

        assertEquals("Mapa", activity.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar_sliding_panel_button).visibility)
        // Framed on the places: the castle and the church 250 m apart share a marker
        // and the church's place drawing
        assertEquals(listOf(null, "Smogorzów Church", "Smogorzów Church"), map.markers.map { it.title }.sortedBy { it.orEmpty() })
        // The single route has two points, and their latitudes keep the route's order.
        assertEquals(listOf(51.0776, 51.0761), map.polylines.single().points.map { it.latitude })

        // A tap on the route opens the trip in the panel
        map.clickPolyline(map.polylines.single())
        // The panel is reached as the parent of its close button.
        val panel = activity.findViewById<View>(R.id.top_label_close_button).parent as View
        waitForValue { panel.takeIf { it.visibility == View.VISIBLE } }
        val panelList = panel.findViewById<RecyclerView>(R.id.list)
        // waitFor never fails by itself, so the assert below is what reports a timeout.
        waitFor { rows(activity, panelList) == listOf("Monument trail") }
        assertEquals(listOf("Monument trail"), rows(activity, panelList))

        // Castles only, beside the drawing
        ViewModelProviders.of(activity)[TreespotFilterViewModel::class.java].filterSubject.onNext(listOf(listOf(3).fromCategoryIdsInItem()!!))
        // After the filter, only the castle's marker and the church's drawing marker remain; the
        // expected list is in sorted name order.
        waitForValue { map.markers.map { it.title }.sortedBy { it.orEmpty() }.takeIf { it == listOf("Namysłów Castle", "Smogorzów Church") } }

        // The fragment's view made again takes the trip panel's pager again
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<GlobalMapFragment>().single()
        // commitNow detaches and reattaches at once, so the fragment's view is destroyed and made
        // again without idling the looper.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The pager view must be re-added to the new root view, not left in the destroyed one.
        assertSame(fragment.view, fragment.pagerView.parent)
    }

    @Test
    fun aPlaceWhoseMapImageFailsLeavesTheOtherDrawings() {
        // Rewrites the served data: its version text changes, and a second map-image row typed
        // SOUND follows the existing image row.
        ContentServer.data.writeText(ContentServer.data.readText().replace("version 1", "version 2")
            .replace("105|3|IMAGE|map-image||", "105|3|IMAGE|map-image||\n110|1|SOUND|map-image||"))
        // Loads the rewritten data into the database that setUp created.
        TreespotDatabaseManager.updateDatabase()
        // getAll is a suspend call, so runBlocking waits for it on the test thread.
        val drawings = runBlocking { PlaceDrawingRepository(ItemRepository(ItemConverter())).getAll() }
        // Only the church's drawing remains: the failing row does not take the other drawings with
        // it.
        assertEquals(listOf("Smogorzów Church"), drawings.map { it.name })
    }

    @Test
    fun arShowsThePlacesInRangeThatTheDeviceFaces() {
        // Granted before the activity starts, so it may read the location.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val sensors = app.getSystemService(SensorManager::class.java)
        val compass = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        // Registered before the activity starts, so the AR fragment finds a rotation-vector
        // sensor.
        shadowOf(sensors).addSensor(compass)
        // As the place list's AR button starts it
        val activity = Robolectric.buildActivity(ArActivity::class.java).setup().get()
        // The AR fragment sits in a child fragment manager, so each top fragment's children are
        // searched until one appears.
        val ar = waitForValue {
            activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<AugmentedRealityFragment>().firstOrNull()
        }

        // At the castle facing south-west: the church and the market square are in view, Smogorzów is 5 km away
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.0776
            longitude = 17.7186
        })
        // Worked values: half of -228° is -114°, so z is sin(-114°) ≈ -0.914 and w is cos(-114°) ≈
        // -0.407, a rotation about the vertical axis only.
        val azimuth = Math.toRadians(228.0)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(compass).setTimestamp(1)
                .setValues(floatArrayOf(0f, 0f, sin(-azimuth / 2).toFloat(), cos(-azimuth / 2).toFloat())).build()
        )
        // Runs the queued location and sensor callbacks before the overlay is read.
        shadowOf(getMainLooper()).idle()

        val overlay = ar.requireView() as ViewGroup
        // Each child of the fragment's root view is one place label, read in child order.
        val shown = (0 until overlay.childCount).map { overlay.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.place_name).text.toString() to it.findViewById<TextView>(R.id.distance).text.toString() }
        // The check covers both which places are shown and their order in the overlay.
        assertEquals(listOf("Church of Saints Peter and Paul" to "247 m", "Namysłów Days" to "109 m"), shown)
    }
}
