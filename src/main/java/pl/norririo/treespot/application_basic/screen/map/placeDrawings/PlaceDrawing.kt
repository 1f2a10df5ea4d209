/*
 * Holds a named place with a position, an id and a bitmap, and draws it on a Google map as one
 * marker that uses the bitmap as its icon and the name as its title.
 */
package pl.norririo.treespot.application_basic.screen.map.placeDrawings

import android.graphics.Bitmap

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions

import pl.norririo.framework.core_treespot_framework.extensions.toLatLng
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

class PlaceDrawing(val position: LatLngAlt, val name: String, val id: Int, private val photo: Bitmap) {

    fun drawOnMap(map: GoogleMap) {
        map.addMarker(
            MarkerOptions().apply {
                // Centred horizontally, with the point 80% down the image placed on the position.
                anchor(0.5f, 0.8f)
                // The label is required because, inside apply, a bare position would resolve to
                // MarkerOptions rather than to this class.
                position(this@PlaceDrawing.position.toLatLng())
                title(name)
                icon(BitmapDescriptorFactory.fromBitmap(photo))
            }
        )
    }
}
