// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float)
