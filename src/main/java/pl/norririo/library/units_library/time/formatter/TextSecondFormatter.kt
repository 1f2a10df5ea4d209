/*
 * Renders a Second like TextMinuteFormatter, but durations under one minute show the raw seconds
 * with a localized unit string read from resources.
 */
package pl.norririo.library.units_library.time.formatter

import android.content.Context
import java.text.DecimalFormat
import pl.norririo.library.units.R
import pl.norririo.library.units_library.time.Second

internal object TextSecondFormatter : SecondFormatter {
    override fun format(context: Context, second: Second): String {
        val decimalFormat = DecimalFormat("#.##")
        val minutes = second.toMinute()
        var text = (decimalFormat.format((minutes.value / 60)) + " h")
        val minutesOver = minutes.value - ((minutes.value / 60) * 60)
        // Branch order matters: over 60 minutes yields hours text, otherwise under 60 s yields
        // seconds, and anything else, including exactly 60 minutes, falls to a minute count.
        return when {
            minutes.value > 60 -> {
                if (minutesOver > 0L) {
                    text += (" " + (minutesOver).toString() + " min")
                }
                text
            }
            second.value < 60 -> second.value.toString() + " " + context.getString(R.string.second_value)
            else -> minutes.toString() + " min"
        }
    }
}
