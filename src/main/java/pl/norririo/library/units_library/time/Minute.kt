/*
 * Wraps a whole number of minutes as a parcelable value. It multiplies to reach smaller units and
 * divides to reach hours, and it formats through seconds.
 */
package pl.norririo.library.units_library.time

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.units_library.time.formatter.SecondFormatter
import pl.norririo.library.units_library.time.formatter.TimeFormatters

@Parcelize
data class Minute(val value: Long) : TimeUnit, Parcelable {

    override fun toMillisecond() = Millisecond(value = this.value * 60 * 1000)

    fun toSecond() = Second(value = this.value * 60)

    /**
     * Truncates, so 90 minutes gives Hour(1) and 59 gives Hour(0).
     */
    fun toHour() = Hour(value = this.value / 60)

    operator fun plus(minute: Minute) = Minute(this.value + minute.value)

    operator fun minus(minute: Minute) = Minute(this.value - minute.value)

    operator fun times(minute: Minute) = Minute(this.value * minute.value)

    operator fun div(minute: Minute) = Minute(this.value / minute.value)

    override fun toString() = value.toString()

    /**
     * Converts to seconds without loss before formatting, for example 2 minutes becomes
     * Second(120).
     */
    fun toString(formatter: SecondFormatter) = formatter.format(UnitInitProvider.appContext, toSecond())

    companion object : TimeFormatters()

}
