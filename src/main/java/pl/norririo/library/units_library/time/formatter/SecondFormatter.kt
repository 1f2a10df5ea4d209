/*
 * Turns a Second into display text; Context allows reading string resources.
 */
package pl.norririo.library.units_library.time.formatter

import android.content.Context
import pl.norririo.library.units_library.time.Second

interface SecondFormatter {
    fun format(context: Context, second: Second): String
}
