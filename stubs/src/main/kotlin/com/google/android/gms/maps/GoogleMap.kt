// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/**
 * The map of a [MapView]. Nothing is drawn: markers, lines, the camera and the shown info window
 * are kept here, and [clickMarker] / [clickInfoWindow] stand for the user's taps.
 */
class GoogleMap internal constructor(private val view: View) {
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnInfoWindowClickListener { fun onInfoWindowClick(marker: Marker) }
    fun interface OnPolylineClickListener { fun onPolylineClick(polyline: Polyline) }
    fun interface OnCameraIdleListener { fun onCameraIdle() }
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    private val markerList = mutableListOf<Marker>()
    private val polylineList = mutableListOf<Polyline>()
    val markers: List<Marker> get() = markerList.toList()
    val polylines: List<Polyline> get() = polylineList.toList()

    /** The marker whose info window is open, with the adapter's view (null: the default window). */
    var shownInfoWindow: Pair<Marker, View?>? = null
        private set
    private var markerClickListener: OnMarkerClickListener? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private var polylineClickListener: OnPolylineClickListener? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var minZoom = 2f
    private var maxZoom = 21f

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), minZoom)
        private set
    var mapType = MAP_TYPE_NORMAL
    var isMyLocationEnabled = false

    internal val density get() = view.resources.displayMetrics.density
    internal val widthPx get() = view.width.takeIf { it > 0 } ?: view.resources.displayMetrics.widthPixels
    internal val heightPx get() = view.height.takeIf { it > 0 } ?: view.resources.displayMetrics.heightPixels

    val projection: Projection get() = Projection(this)

    fun addMarker(options: MarkerOptions) = Marker(this, options).also { markerList.add(it) }

    fun addPolyline(options: PolylineOptions) = Polyline(this, options).also { polylineList.add(it) }

    internal fun remove(marker: Marker) {
        marker.hideInfoWindow()
        markerList.remove(marker)
    }

    internal fun remove(polyline: Polyline) {
        polylineList.remove(polyline)
    }

    fun clear() {
        shownInfoWindow = null
        markerList.clear()
        polylineList.clear()
    }

    /** Moves at once; the camera-idle listener hears of it as after a real move. */
    fun moveCamera(update: CameraUpdate) {
        val position = update.apply(this)
        cameraPosition = position.copy(zoom = position.zoom.coerceIn(minZoom, maxZoom))
        cameraIdleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setMinZoomPreference(zoom: Float) {
        minZoom = zoom
    }

    fun setMaxZoomPreference(zoom: Float) {
        maxZoom = zoom
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setOnPolylineClickListener(listener: OnPolylineClickListener?) {
        polylineClickListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    internal fun showInfoWindow(marker: Marker) {
        shownInfoWindow = marker to (infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) })
    }

    internal fun hideInfoWindow() {
        shownInfoWindow = null
    }

    /** A tap on [marker]: unless the listener takes it, the map opens its info window and centres on it. */
    fun clickMarker(marker: Marker) {
        if (markerClickListener?.onMarkerClick(marker) == true) return
        marker.showInfoWindow()
        moveCamera(CameraUpdateFactory.newLatLng(marker.position))
    }

    /** A tap on [polyline]. */
    fun clickPolyline(polyline: Polyline) {
        polylineClickListener?.onPolylineClick(polyline)
    }

    /** A tap on the open info window. */
    fun clickInfoWindow() {
        shownInfoWindow?.let { infoWindowClickListener?.onInfoWindowClick(it.first) }
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
    }
}
