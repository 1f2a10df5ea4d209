package pl.norririo.library.android_utils_library

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The form dates take in the database, e.g. 2020-05-01 10:20:30.
 */
private fun defaultFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

/**
 * The date in the default form, or null when the text isn't one.
 */
fun String.toDefaultDate(): Date? = try {
    defaultFormat().parse(this)
} catch (e: ParseException) {
    null
}

fun Date.toDefaultString(format: SimpleDateFormat = defaultFormat()): String = format.format(this)
