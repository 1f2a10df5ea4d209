// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

/** A camera move, worked out against the map's current camera and size. */
class CameraUpdate internal constructor(internal val apply: (GoogleMap) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.cameraPosition.zoom) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.cameraPosition.target, zoom) }

    /** Centres [bounds] at the largest zoom at which they fit the map less [padding] pixels on each side. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
        val density = map.density
        val width = (map.widthPx - 2 * padding) / density
        val height = (map.heightPx - 2 * padding) / density
        var lngSpan = bounds.northeast.longitude - bounds.southwest.longitude
        if (lngSpan < 0) lngSpan += 360.0
        val latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * PI)
        // The world is 256 dp wide at zoom 0 and doubles with each level
        val zoom = min(log2(width / 256.0 / (lngSpan / 360.0)), log2(height / 256.0 / latSpan))
        CameraPosition(bounds.center, zoom.toFloat())
    }

    private fun mercatorY(latitude: Double) = ln(tan(PI / 4 + Math.toRadians(latitude.coerceIn(-85.0, 85.0)) / 2))
}
