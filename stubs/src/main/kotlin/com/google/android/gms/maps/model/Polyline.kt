// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps.model

import android.graphics.Color
import com.google.android.gms.maps.GoogleMap

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = Color.BLACK
        private set
    var width = 10f
        private set

    fun add(vararg points: LatLng) = apply { this.points.addAll(points) }
    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
}

class Polyline internal constructor(private val map: GoogleMap, options: PolylineOptions) {
    var points: List<LatLng> = options.points.toList()
    var color = options.color
    var width = options.width
    var isVisible = true
    var tag: Any? = null

    fun remove() = map.remove(this)
}
