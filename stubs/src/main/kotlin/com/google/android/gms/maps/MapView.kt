// Stand-in for Google Maps (play-services-maps), a renderer that needs Google Play services, which
// Robolectric lacks. Only the members the app calls; the map keeps its markers, lines and camera as state.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

/** The map's view: it hands over its map at once; the lifecycle calls have nothing to do. */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap(this)

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}
}
