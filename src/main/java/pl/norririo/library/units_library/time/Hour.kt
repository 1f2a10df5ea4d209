/*
 * Wraps a whole number of hours as a parcelable value. It converts to smaller units by multiplying
 * and formats through a second-based formatter. The companion inherits TimeFormatters, so those
 * members are reached through the type name.
 */
package pl.norririo.library.units_library.time

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.units_library.time.formatter.SecondFormatter
import pl.norririo.library.units_library.time.formatter.TimeFormatters

@Parcelize
data class Hour(val value: Long) : TimeUnit, Parcelable {

    override fun toMillisecond() = Millisecond(value = this.value * 60 * 60 * 1000)

    fun toSecond() = Second(value = this.value * 60 * 60)

    fun toMinute() = Minute(value = this.value * 60)

    operator fun plus(hour: Hour) = Hour(this.value + hour.value)

    operator fun minus(hour: Hour) = Hour(this.value - hour.value)

    operator fun times(hour: Hour) = Hour(this.value * hour.value)

    /**
     * Long division truncates toward zero and throws ArithmeticException for a zero divisor, so
     * Hour(7) / Hour(2) gives Hour(3).
     */
    operator fun div(hour: Hour) = Hour(this.value / hour.value)

    override fun toString() = value.toString()

    /**
     * Converts to seconds first, because the formatter takes a Second.
     */
    fun toString(formatter: SecondFormatter) = formatter.format(UnitInitProvider.appContext, toSecond())

    companion object : TimeFormatters()

}
