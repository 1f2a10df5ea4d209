/*
 * Draws POI markers on a bare FrameLayout. Each location fix and each rotation-vector reading
 * stores its latest value and calls update, which rebuilds every marker once both are known. The
 * sensor and location subscriptions live only between onResume and onPause. The POI list, marker
 * factory, click handler and range are public vars set by the host, and each update overwrites the
 * POIs' distance and bearing fields.
 */
package pl.norririo.library.augmented_reality_library.fragment

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.location.LocationRequest
import io.reactivex.disposables.Disposable
import pl.norririo.library.augmented_reality_library.POI
import pl.norririo.library.location_provider_library.location.LocationProvider
import pl.norririo.library.location_provider_library.location.LocationState

/**
 * Shows the POIs within maximumDistance metres of the user that lie in the direction the device
 * faces (within half the field of view either side of the compass heading), each as its marker
 * view, placed across the screen by its bearing. The heading comes from the rotation vector sensor,
 * the user's place from the location provider.
 */
class AugmentedRealityFragment : androidx.fragment.app.Fragment(), SensorEventListener {
    var POIs: List<POI> = emptyList()
    /**
     * The default returns an empty View, so markers show nothing until the host sets its own
     * factory.
     */
    var setMarkerView: (POI) -> View = { View(context) }
    var onItemClick: (POI) -> Unit = {}
    /**
     * In metres, compared with each POI's distanceFromUser.
     */
    var maximumDistance: Int = 1000

    private lateinit var overlay: FrameLayout
    private var location: Location? = null
    private var azimuth: Double? = null
    private var locationDisposable: Disposable? = null
    /**
     * Looked up through requireContext on every use, so it works only while the fragment is
     * attached.
     */
    private val sensorManager get() = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).also { overlay = it }

    override fun onResume() {
        super.onResume()
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        // A new provider and subscription are made on each resume. States other than Success are
        // ignored, and the last known location is kept.
        locationDisposable = LocationProvider(requireActivity()).observeLocation(LocationRequest.create()).subscribe {
            if (it is LocationState.Success) {
                location = it.location
                update()
            }
        }
    }

    override fun onPause() {
        sensorManager.unregisterListener(this)
        locationDisposable?.dispose()
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        val orientation = FloatArray(3)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, orientation)
        // orientation[0] is the azimuth in radians within [-π, π], so the heading lies in [-180,
        // 180] degrees.
        azimuth = Math.toDegrees(orientation[0].toDouble())
        update()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun update() {
        // Nothing is drawn until both a fix and a heading have arrived.
        val user = location ?: return
        val heading = azimuth ?: return
        // Every call removes and recreates all markers, so a marker view keeps no state from one
        // update to the next.
        overlay.removeAllViews()
        POIs.forEach { poi ->
            val place = Location("poi").apply { latitude = poi.latitude; longitude = poi.longitude }
            poi.distanceFromUser = user.distanceTo(place).toDouble()
            poi.bearingFromUser = user.bearingTo(place).toDouble()
            // The bearing relative to the heading, in (-180, 180]
            val relative = ((poi.bearingFromUser - heading) % 360 + 540) % 360 - 180
            // A POI is skipped when it is beyond maximumDistance or more than FIELD_OF_VIEW / 2 =
            // 30° off the heading.
            if (poi.distanceFromUser > maximumDistance || Math.abs(relative) > FIELD_OF_VIEW / 2) return@forEach
            val marker = setMarkerView(poi)
            marker.setOnClickListener { onItemClick(poi) }
            // Maps a relative angle of -30..30 onto 0..width. For example, bearing 10° with
            // heading 350° gives (-340 + 540) % 360 - 180 = 20, so x = (20/60 + 0.5)·width ≈
            // 0.83·width, measured from the left edge to the marker's left side.
            marker.translationX = ((relative / FIELD_OF_VIEW + 0.5) * overlay.width).toFloat()
            overlay.addView(marker)
        }
    }

    companion object {
        /**
         * The horizontal angle, in degrees, that the overlay's width stands for.
         */
        const val FIELD_OF_VIEW = 60.0
    }
}
