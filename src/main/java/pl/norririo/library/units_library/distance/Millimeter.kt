/*
 * A whole-millimeter distance.
 */
package pl.norririo.library.units_library.distance

import kotlinx.android.parcel.Parcelize
import pl.norririo.library.units_library.distance.formatter.DistanceFormatters

@Parcelize
data class Millimeter(val value: Long) : DistanceUnit {

    /**
     * Truncates: 1999 mm gives 1 m.
     */
    override fun toMeter(): Meter = Meter(value / 1000)

    override fun toMillimeter(): Millimeter = this

    companion object : DistanceFormatters()
}
