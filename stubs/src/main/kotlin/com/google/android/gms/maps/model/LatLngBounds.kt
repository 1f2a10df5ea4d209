// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; LatLng and LatLngBounds do the real math.
package com.google.android.gms.maps.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A rectangle in degrees; it crosses the antimeridian when southwest.longitude > northeast.longitude. */
@Parcelize
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) : Parcelable {
    init {
        require(northeast.latitude >= southwest.latitude) { "southern latitude exceeds northern latitude" }
    }

    val center: LatLng
        get() {
            val east = if (southwest.longitude <= northeast.longitude) northeast.longitude else northeast.longitude + 360.0
            return LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + east) / 2)
        }

    fun contains(point: LatLng): Boolean =
        point.latitude in southwest.latitude..northeast.latitude && containsLongitude(point.longitude)

    private fun containsLongitude(lng: Double) =
        if (southwest.longitude <= northeast.longitude) lng in southwest.longitude..northeast.longitude
        else lng >= southwest.longitude || lng <= northeast.longitude

    fun including(point: LatLng): LatLngBounds {
        val south = minOf(southwest.latitude, point.latitude)
        val north = maxOf(northeast.latitude, point.latitude)
        var west = southwest.longitude
        var east = northeast.longitude
        if (!containsLongitude(point.longitude)) {
            // Widen on the side that adds the least span
            if (eastwardGap(point.longitude, west) < eastwardGap(east, point.longitude)) west = point.longitude
            else east = point.longitude
        }
        return LatLngBounds(LatLng(south, west), LatLng(north, east))
    }

    override fun equals(other: Any?) = other is LatLngBounds && other.southwest == southwest && other.northeast == northeast
    override fun hashCode() = 31 * southwest.hashCode() + northeast.hashCode()
    override fun toString() = "LatLngBounds{southwest=$southwest, northeast=$northeast}"

    class Builder {
        private var bounds: LatLngBounds? = null

        fun include(point: LatLng): Builder = apply {
            bounds = bounds?.including(point) ?: LatLngBounds(point, point)
        }

        fun build(): LatLngBounds = checkNotNull(bounds) { "no included points" }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        private fun eastwardGap(from: Double, to: Double) = ((to - from) % 360.0 + 360.0) % 360.0
    }
}
