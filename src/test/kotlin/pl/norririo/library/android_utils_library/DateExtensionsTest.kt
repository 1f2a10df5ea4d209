/*
 * Checks that the default date text survives a round trip through toDefaultDate and
 * toDefaultString, and that other text gives null.
 */
package pl.norririo.library.android_utils_library

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateExtensionsTest {
    @Test
    fun defaultFormRoundTrip() {
        assertEquals("2020-05-01 10:20:30", "2020-05-01 10:20:30".toDefaultDate()!!.toDefaultString())
    }

    @Test
    fun textThatIsNoDateGivesNull() {
        assertNull("yesterday".toDefaultDate())
    }
}
