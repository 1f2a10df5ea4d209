/*
 * Groups distance formatters; the precise one is rebuilt with default thresholds on every access.
 */
package pl.norririo.library.units_library.distance.formatter

open class DistanceFormatters {

    val textElevationMeterFormatter = TextElevationMeterFormatter

    val textKmMeterFormatter = TextKmMeterFormatter

    val textKmMeterPreciseFormatter
        get() = TextKmMeterPreciseFormatter()

}
