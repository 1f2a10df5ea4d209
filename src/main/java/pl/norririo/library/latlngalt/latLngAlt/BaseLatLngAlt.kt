/*
 * A plain value of LatLngAlt; altitude defaults to 0.0 when not given.
 */
package pl.norririo.library.latlngalt.latLngAlt

data class BaseLatLngAlt(
    override val latitude: Double,
    override val longitude: Double,
    override val altitude: Double = 0.0
) : LatLngAlt
