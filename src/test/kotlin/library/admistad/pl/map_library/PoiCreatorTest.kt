/*
 * Runs a PoiCreator on a MapView under Robolectric to check clustering end to end. At zoom 10, two
 * places about 100 m apart share one marker while a distant one stands alone. Clicking the cluster
 * marker splits it. Clicking a place, then its info window, shows the adapter's view and calls the
 * item callback.
 */
package library.admistad.pl.map_library

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.DefaultIconGenerator
import library.admistad.pl.map_library.Poi.PoiCreator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PoiCreatorTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * A minimal cluster item that uses its name as both title and snippet, so markers can be found
     * by title.
     */
    data class Poi(val name: String, override val latitude: Double, override val longitude: Double) : ClusterItem {
        override val title get() = name
        override val snippet get() = name
    }

    @Test
    fun `near places share a marker until a tap on it zooms in, then a place's window opens its detail`() {
        val opened = mutableListOf<String>()
        val adapter = object : AbstractClusterInfoAdapter<Poi>(context) {
            override fun getInfoView(item: Poi): View = TextView(context).apply { text = item.name }
        }
        // The click callback records names, so the last assertion can check that exactly one
        // detail opened.
        val creator = PoiCreator(DefaultIconGenerator<Poi>(context), { poi, _ -> opened.add(poi.name) }, infoWindowAdapter = adapter)
        // About 100 m apart, and a third one 60 km away
        creator.items = listOf(Poi("castle", 51.0, 17.7), Poi("church", 51.001, 17.701), Poi("lake", 51.5, 17.9))
        lateinit var map: GoogleMap
        // The lateinit map is read on the next line, so this relies on getMapAsync calling back at
        // once here.
        MapView(context).getMapAsync { map = it }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.2, 17.8), 10f))
        creator.attach(map)
        // The cluster marker has no title, hence the null next to the lone place.
        assertEquals(listOf(null, "lake"), map.markers.map { it.title })

        // The cluster marker is looked up in the renderer's cluster-to-marker map by the cluster
        // that holds two items.
        creator.runOnClusterManager { manager ->
            map.clickMarker(manager.mRenderer.mMarkers.entries.single { it.key.items.size == 2 }.value)
        }
        // The lake's marker stays, and the two places follow once the cluster is clicked.
        assertEquals(listOf("lake", "castle", "church"), map.markers.map { it.title })

        map.clickMarker(map.markers.single { it.title == "church" })
        assertEquals("church", (map.shownInfoWindow!!.second as TextView).text)
        map.clickInfoWindow()
        assertEquals(listOf("church"), opened)
    }
}
