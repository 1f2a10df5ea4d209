/*
 * Formats a distance as a short label. Negative values give an empty string, values under 1000
 * stay in meters, and larger values become kilometers.
 */
package pl.norririo.library.units_library.distance.formatter

import android.content.Context

import pl.norririo.library.units_library.distance.Meter

object TextKmMeterFormatter : MeterFormatter {

    override fun format(context: Context, meter: Meter): String {
        val meterAsLong = meter.value
        val meterAsString: String
        when {
            meterAsLong < 0 -> meterAsString = ""
            meterAsLong < 1000 -> meterAsString = meterAsLong.toString() + " m"
            // One decimal below 10 km, formatted with the default locale, so 2500 gives "2.5 km"
            // or "2,5 km".
            meterAsLong < 10000 -> meterAsString = String.format("%.1f", meterAsLong / 1000.0) + " km"
            else -> meterAsString = (meterAsLong / 1000).toString() + " km"
        }
        return meterAsString
    }

}
