/*
 * Renders a Second as whole hours plus leftover minutes, such as 2 h 5 min, or as a minute count
 * at 60 minutes or less.
 */
package pl.norririo.library.units_library.time.formatter

import android.content.Context
import java.text.DecimalFormat
import pl.norririo.library.units_library.time.Second

internal object TextMinuteFormatter : SecondFormatter {
    override fun format(context: Context, second: Second): String {
        val decimalFormat = DecimalFormat("#.##")
        val minutes = second.toMinute()
        var text = (decimalFormat.format((minutes.value / 60)) + " h")
        // Integer division makes this the remainder: 125 min gives 2 h with 5 over.
        val minutesOver = minutes.value - ((minutes.value / 60) * 60)
        return if (minutes.value > 60) {
            if (minutesOver > 0L) {
                text += (" " + (minutesOver).toString() + " min")
            }
            text
        } else minutes.toString() + " min"
    }
}
