/*
 * Shared contract of the distance units: each converts to meters and millimeters.
 */
package pl.norririo.library.units_library.distance

import android.os.Parcelable
import pl.norririo.library.units_library.distance.formatter.MeterFormatter
import pl.norririo.library.units_library.time.UnitInitProvider

interface DistanceUnit : Parcelable {

    fun toMeter(): Meter

    fun toMillimeter(): Millimeter

    /**
     * Formatting always goes through the whole-meter value, so finer detail is dropped.
     */
    fun toString(formatter: MeterFormatter): String = formatter.format(UnitInitProvider.appContext, toMeter())
}
