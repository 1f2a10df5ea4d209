/*
 * Converts the library's points for Google Maps and turns metre counts into text; toLong truncates
 * fractions first, so 849.9 is formatted as 849 metres.
 */
package pl.norririo.framework.core_treespot_framework.extensions

import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.units_library.distance.Meter

/**
 * Drops the altitude.
 */
fun LatLngAlt.toLatLng() = LatLng(latitude, longitude)

/** Metres as the user reads them: "850 m", "2.5 km". */
fun Number.toDistanceStringFormat(): String =
    Meter.textKmMeterFormatter.format(BaseTreespotApplication.application, Meter(toLong()))
