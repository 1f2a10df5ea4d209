/*
 * Wraps a whole number of milliseconds as a parcelable value and converts it to larger units by
 * integer division. Formatting goes through seconds, and the companion inherits TimeFormatters.
 */
package pl.norririo.library.units_library.time

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.units_library.time.formatter.SecondFormatter
import pl.norririo.library.units_library.time.formatter.TimeFormatters

@Parcelize
data class Millisecond(val value: Long) : TimeUnit, Parcelable {

    override fun toMillisecond(): Millisecond = Millisecond(value = this.value)

    /**
     * Truncates toward zero: 1999 gives Second(1) and -1500 gives Second(-1).
     */
    fun toSecond() = Second(value = this.value / 1000)

    fun toMinute() = Minute(value = this.value / 1000 / 60)

    /**
     * Dividing in steps matches a single division by 3,600,000, so 7,199,999 gives Hour(1).
     */
    fun toHour() = Hour(value = this.value / 1000 / 60 / 60)

    operator fun plus(millisecond: Millisecond) = Millisecond(this.value + millisecond.value)

    operator fun minus(millisecond: Millisecond) = Millisecond(this.value - millisecond.value)

    operator fun times(millisecond: Millisecond) = Millisecond(this.value * millisecond.value)

    operator fun div(millisecond: Millisecond) = Millisecond(this.value / millisecond.value)

    override fun toString() = value.toString()

    /**
     * Sub-second precision is dropped before formatting, because toSecond truncates.
     */
    fun toString(formatter: SecondFormatter) = formatter.format(UnitInitProvider.appContext, toSecond())

    companion object : TimeFormatters()

}
