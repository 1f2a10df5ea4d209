/*
 * Formats a distance as an elevation: the raw value, a meter sign, then the localized
 * above-sea-level string from resources.
 */
package pl.norririo.library.units_library.distance.formatter

import android.content.Context

import pl.norririo.library.units.R
import pl.norririo.library.units_library.distance.Meter

object TextElevationMeterFormatter : MeterFormatter {

    override fun format(context: Context, meter: Meter): String {
        return meter.value.toString() + " m " + context.getString(R.string.short_above_sea_level)
    }

}
