package pl.norririo.library.latlngalt.latLngAlt

import android.location.Location

/**
 * A geographic point with its altitude in metres.
 */
interface LatLngAlt {
    val latitude: Double
    val longitude: Double
    val altitude: Double

    /**
     * The distance in metres along the earth's surface (WGS84) to point, altitude aside.
     */
    fun distanceToPoint(point: LatLngAlt): Double = FloatArray(1).also {
        Location.distanceBetween(latitude, longitude, point.latitude, point.longitude, it)
    }[0].toDouble()
}
