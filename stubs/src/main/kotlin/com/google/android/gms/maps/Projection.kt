// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the visible region is worked out from the camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class VisibleRegion internal constructor(@JvmField val latLngBounds: LatLngBounds)

/** The map's view seen at its camera: the world is 256 dp wide at zoom 0 and doubles with each level. */
class Projection internal constructor(private val map: GoogleMap) {
    val visibleRegion: VisibleRegion
        get() {
            val world = 256.0 * 2.0.pow(map.cameraPosition.zoom.toDouble())
            val target = map.cameraPosition.target
            val halfLng = map.widthPx / map.density / world * 180.0
            val y = ln(tan(PI / 4 + Math.toRadians(target.latitude) / 2))
            val halfY = map.heightPx / map.density / world * PI
            fun latitude(mercator: Double) = Math.toDegrees(2 * atan(exp(mercator)) - PI / 2)
            return VisibleRegion(LatLngBounds(
                LatLng(latitude(y - halfY), target.longitude - halfLng),
                LatLng(latitude(y + halfY), target.longitude + halfLng)
            ))
        }
}
