/*
 * Wraps a whole number of seconds as a parcelable value. It converts to other units and is the
 * type that second-based formatters receive directly.
 */
package pl.norririo.library.units_library.time

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import pl.norririo.library.units_library.time.formatter.SecondFormatter
import pl.norririo.library.units_library.time.formatter.TimeFormatters

@Parcelize
data class Second(val value: Long) : TimeUnit, Parcelable {

    override fun toMillisecond() = Millisecond(value = this.value * 1000)

    fun toMinute() = Minute(value = this.value / 60)

    /**
     * Divides by 60 twice, truncating, so 7199 gives Hour(1).
     */
    fun toHour() = Hour(value = this.value / 60 / 60)

    operator fun plus(second: Second) = Second(this.value + second.value)

    operator fun minus(second: Second) = Second(this.value - second.value)

    operator fun times(second: Second) = Second(this.value * second.value)

    operator fun div(second: Second) = Second(this.value / second.value)

    override fun toString() = value.toString()

    /**
     * Passes itself unchanged, since no conversion is needed before formatting.
     */
    fun toString(formatter: SecondFormatter) = formatter.format(UnitInitProvider.appContext, this)

    companion object : TimeFormatters()

}
