/*
 * A map point for one audio guide item, with its coordinates through LatLngAlt, its trip position,
 * name and visited flag.
 */
package pl.norririo.treespot.application_audioguide.map

import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

class AudioMapItem(
        val id: Int,
        override val latitude: Double,
        override val longitude: Double,
        override val altitude: Double,
        val itemId: Int,
        val position: Int,
        val name: String,
        val isVisited: Boolean
) : LatLngAlt {

}
