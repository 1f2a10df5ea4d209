package pl.norririo.library.units_library.distance.formatter

import android.content.Context

import pl.norririo.library.units_library.distance.Meter

/**
 * Formats [Meter] to String based on specified standards
 */
interface MeterFormatter {

    /**
     * Takes a Context so implementations can read string resources.
     */
    fun format(context: Context, meter: Meter): String

}
