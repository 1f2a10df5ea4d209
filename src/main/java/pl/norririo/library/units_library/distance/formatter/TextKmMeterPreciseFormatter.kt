/*
 * Formats a distance the same way as the plain km formatter, but with adjustable thresholds and
 * DecimalFormat rounding. Negative values give an empty string.
 */
package pl.norririo.library.units_library.distance.formatter

import android.content.Context

import java.text.DecimalFormat

import pl.norririo.library.units_library.distance.Meter

class TextKmMeterPreciseFormatter(
        val onlyMetersBelow: Int = 1_000,
        val kilometersWithDecimalPointBelow: Int = 50_000) : MeterFormatter {

    override fun format(context: Context, meter: Meter): String {
        val meterAsLong = meter.value
        val decimalFormat = DecimalFormat("#.#")
        val wholeNumberFormat = DecimalFormat("#")
        val meterAsString: String
        when {
            meterAsLong < 0 -> meterAsString = ""
            meterAsLong < onlyMetersBelow -> meterAsString = meterAsLong.toString() + " m"
            // Each threshold is an exclusive upper bound. "#.#" keeps at most one decimal and
            // drops a trailing zero, so 12345 gives "12.3 km" and 2000 gives "2 km".
            meterAsLong < kilometersWithDecimalPointBelow -> meterAsString = decimalFormat.format((meterAsLong / 1000.0)) + " km"
            else -> meterAsString = wholeNumberFormat.format((meterAsLong / 1000.0)) + " km"
        }
        return meterAsString
    }

}
