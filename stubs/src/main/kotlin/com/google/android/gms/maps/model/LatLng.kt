// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; LatLng and LatLngBounds do the real math.
package com.google.android.gms.maps.model

import android.os.Parcel
import android.os.Parcelable

/** A point in degrees: latitude clamped to [-90, 90], longitude wrapped to [-180, 180). */
class LatLng(latitude: Double, longitude: Double) : Parcelable {
    val latitude = latitude.coerceIn(-90.0, 90.0)
    val longitude = if (longitude >= -180.0 && longitude < 180.0) longitude else ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?) = other is LatLng && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()
    override fun toString() = "lat/lng: ($latitude,$longitude)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LatLng> {
        override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())
        override fun newArray(size: Int) = arrayOfNulls<LatLng>(size)
    }
}
