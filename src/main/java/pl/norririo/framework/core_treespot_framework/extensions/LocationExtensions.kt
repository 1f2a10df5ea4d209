/*
 * Copies a location's latitude, longitude and altitude into the library's point, dropping every
 * other field.
 */
package pl.norririo.framework.core_treespot_framework.extensions

import android.location.Location
import pl.norririo.library.latlngalt.latLngAlt.BaseLatLngAlt
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt

fun Location.toLatLngAlt(): LatLngAlt = BaseLatLngAlt(latitude, longitude, altitude)
