/*
 * A fractional kilometer distance with addition and subtraction.
 */
package pl.norririo.library.units_library.distance

import kotlinx.android.parcel.Parcelize
import pl.norririo.library.units_library.distance.formatter.DistanceFormatters

@Parcelize
data class Kilometer(val value: Double) : DistanceUnit {

    /**
     * 1.5 km gives 1,500,000 mm. toLong drops any fraction.
     */
    override fun toMillimeter(): Millimeter = Millimeter((value * 1000 * 100 * 10).toLong())

    /**
     * 0.0015 km becomes 1.5 and truncates to 1 m.
     */
    override fun toMeter(): Meter = Meter((value * 1000).toLong())

    operator fun plus(kilometer: Kilometer) = Kilometer(value + kilometer.value)

    operator fun minus(kilometer: Kilometer) = Kilometer(value - kilometer.value)

    companion object : DistanceFormatters()
}
