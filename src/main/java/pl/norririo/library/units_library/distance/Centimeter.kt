/*
 * A whole-centimeter distance that converts to meters and millimeters.
 */
package pl.norririo.library.units_library.distance

import kotlinx.android.parcel.Parcelize
import pl.norririo.library.units_library.distance.formatter.DistanceFormatters

@Parcelize
data class Centimeter(val value: Long) : DistanceUnit {

    /**
     * Integer division truncates: 250 cm gives 2 m.
     */
    override fun toMeter(): Meter = Meter(value / 100)

    override fun toMillimeter(): Millimeter = Millimeter(value * 10)

    companion object : DistanceFormatters()
}
