/*
 * A whole-meter distance, which is the unit that the other units convert through.
 */
package pl.norririo.library.units_library.distance

import kotlinx.android.parcel.Parcelize
import pl.norririo.library.units_library.distance.formatter.DistanceFormatters

@Parcelize
data class Meter(val value: Long) : DistanceUnit {

    override fun toMeter(): Meter = this

    override fun toMillimeter(): Millimeter = Millimeter(value * 100 * 10)

    fun toCentimeter(): Centimeter = Centimeter(value * 100)

    /**
     * Floating division keeps fractions: 1500 m gives 1.5 km.
     */
    fun toKilometer(): Kilometer = Kilometer(value / 1_000.0)

    /**
     * Long arithmetic, with no range check.
     */
    operator fun plus(meter: Meter) = Meter(value + meter.value)

    operator fun minus(meter: Meter) = Meter(value - meter.value)

    companion object : DistanceFormatters()
}
