/*
 * Renders a Second as hours and minutes in the form H'MM'', dropping leftover seconds; under one
 * minute gives 0'00'' and under one hour puts 0 in the hours place.
 */
package pl.norririo.library.units_library.time.formatter

import android.content.Context
import pl.norririo.library.units_library.time.Second

internal object ApostropheHourMinuteFormatter : SecondFormatter {
    override fun format(context: Context, second: Second): String {
        return when {
            second.value < 60 -> {
                "0'00''"
            }
            second.value < 3600 -> {
                val minute = second.toMinute()
                val minutes = minute.value
                val formattedMinutes = String.format("%02d", minutes)
                "0'${formattedMinutes}\'\'"
            }
            else -> {
                val hour = second.toHour()
                // Minutes left after whole hours: for 3725 s with hour.value 1, 3725 % 3600 = 125
                // and 125 / 60 = 2, giving 01'02''.
                val minutes = second.value % (hour.value * 60 * 60) / 60
                val formattedMinutes = String.format("%02d", minutes)
                if (hour.value < 100) {
                    val formattedHours = String.format("%02d", hour.value)
                    "$formattedHours'${formattedMinutes}\'\'"
                } else {
                    "${hour.value}'${formattedMinutes}\'\'"
                }
            }
        }
    }
}
