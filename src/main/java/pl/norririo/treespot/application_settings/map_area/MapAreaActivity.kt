/*
 * Hosts a MapView and forwards the activity's lifecycle calls to it by hand. Once the map is
 * ready, the camera opens on the configured offline bounds. The download button starts the
 * background task service in the foreground, with the map offline tasks and the visible bounds in
 * its extras, then closes the screen.
 */
package pl.norririo.treespot.application_settings.map_area

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.koin.android.ext.android.inject
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.staticFactories.IntentFactory
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.ServiceTaskProvider
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_settings.R

/**
 * Picks the offline map's area: the map opens on the app's area, and the area in view when the user
 * confirms is the one whose tiles the background service downloads.
 */
class MapAreaActivity : AppCompatActivity() {

    private val serviceTaskProvider: ServiceTaskProvider by inject()
    private lateinit var mapView: MapView
    /**
     * Null until getMapAsync delivers the map; download reads it through a safe call.
     */
    private var map: GoogleMap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_area)
        mapView = findViewById(R.id.map_area)
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync {
            map = it
            // Zero padding fits the bounds to the view's edges.
            it.moveCamera(CameraUpdateFactory.newLatLngBounds(BaseTreespotApplication.settings.offlineMapsBounds, 0))
        }
        findViewById<android.view.View>(R.id.map_area_download).onClick { download() }
    }

    private fun download() {
        // A tap before the map is ready does nothing, and the activity stays open.
        val bounds = map?.projection?.visibleRegion?.latLngBounds ?: return
        val bundle = Bundle().apply {
            // The tasks with their priorities and the bounds share one bundle, so the service
            // receives both in a single intent.
            serviceTaskProvider.getMapOfflineTasks().forEach { (task, priority) -> putServiceTask(task, priority) }
            putParcelable("offlineMapsBounds", bounds)
        }
        // startForegroundService lets the service start while the app is leaving the foreground on
        // newer Android versions, where the service must then call startForeground.
        ContextCompat.startForegroundService(this, IntentFactory.createWithBundle(
            this, BaseTreespotApplication.settings.backgroundTaskServiceClass, bundle
        ))
        finish()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }
}
