/*
 * Exposes the four internal formatter singletons through the public SecondFormatter type, so
 * callers outside the module can use them.
 */
package pl.norririo.library.units_library.time.formatter

open class TimeFormatters {
    val colonFormatter: SecondFormatter = ColonMinuteFormatter
    val textMinuteFormatter: SecondFormatter = TextMinuteFormatter
    val textSecondFormatter: SecondFormatter = TextSecondFormatter
    val apostropheHourMinuteFormatter: SecondFormatter = ApostropheHourMinuteFormatter
}
