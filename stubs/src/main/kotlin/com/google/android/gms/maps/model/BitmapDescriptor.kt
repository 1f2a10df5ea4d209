// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/** A marker image: the bitmap it was made from, or null for the default marker. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap?)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap?) = BitmapDescriptor(requireNotNull(image) { "null image" })

    @JvmStatic
    fun defaultMarker() = BitmapDescriptor(null)
}
