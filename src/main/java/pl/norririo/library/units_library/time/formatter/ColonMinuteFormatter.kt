/*
 * Renders a Second as HH:MM:SS, with the branch chosen by size so that hour and minute remainders
 * are only computed when needed; hours of 100 or more print unpadded.
 */
package pl.norririo.library.units_library.time.formatter

import android.content.Context
import pl.norririo.library.units_library.time.Second

internal object ColonMinuteFormatter : SecondFormatter {
    override fun format(context: Context, second: Second): String {
        return when {
            second.value < 60 -> {
                val formattedSecond = String.format("%02d", second.value)
                "00:00:$formattedSecond"
            }
            second.value < 3600 -> {
                val minute = second.toMinute()
                // For 125 s with minute.value 2, 125 % 120 = 5, giving 00:02:05.
                val seconds = second.value % (60 * minute.value)
                val formattedMinutes = String.format("%02d", minute.value)
                val formattedSeconds = String.format("%02d", seconds)
                "00:$formattedMinutes:$formattedSeconds"
            }
            else -> {
                val hour = second.toHour()
                val secondsPastHour = second.value % (60 * 60 * hour.value)
                val minutes = secondsPastHour / 60
                // The guard is needed because Long % 0 throws ArithmeticException when under 60
                // seconds remain past the hour; for 3725 s with hour.value 1, the remainder is
                // 125, minutes is 2 and 125 % 120 = 5, so the result is 01:02:05.
                val secondsPastMinute = if (minutes != 0L) secondsPastHour % (minutes * 60) else secondsPastHour

                val formattedMinutes = String.format("%02d", minutes)
                val formattedSeconds = String.format("%02d", secondsPastMinute)

                if (hour.value < 100) {
                    val formattedHours = String.format("%02d", hour.value)
                    "$formattedHours:$formattedMinutes:$formattedSeconds"
                } else {
                    "${hour.value}:$formattedMinutes:$formattedSeconds"
                }
            }
        }
    }
}
