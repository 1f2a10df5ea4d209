// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/** A marker on [map]; its info window is the view the map's adapter made when it was shown. */
class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    var position: LatLng = requireNotNull(options.position) { "no position" }
    var title: String? = options.title
    var snippet: String? = options.snippet
    var icon: BitmapDescriptor? = options.icon ?: BitmapDescriptorFactory.defaultMarker()
        private set
    val anchorU = options.anchorU
    val anchorV = options.anchorV
    var tag: Any? = null
    var isVisible = true
    val isInfoWindowShown get() = map.shownInfoWindow?.first == this

    fun setIcon(icon: BitmapDescriptor?) {
        this.icon = icon ?: BitmapDescriptorFactory.defaultMarker()
    }

    fun showInfoWindow() = map.showInfoWindow(this)

    fun hideInfoWindow() {
        if (isInfoWindowShown) map.hideInfoWindow()
    }

    fun remove() = map.remove(this)
}
