/*
 * Checks the unit classes' conversions and their text formatters under Robolectric. Conversions
 * between units truncate to whole units, while a Kilometer keeps its fraction. The time formatters
 * read the application context, which comes through UnitInitProvider once it is created before
 * each test. The distance formatters run under a fixed US locale.
 */
package pl.norririo.library.units_library

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.norririo.library.units_library.distance.Kilometer
import pl.norririo.library.units_library.distance.Meter
import pl.norririo.library.units_library.time.Hour
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.library.units_library.time.Minute
import pl.norririo.library.units_library.time.Second
import pl.norririo.library.units_library.time.UnitInitProvider

@RunWith(RobolectricTestRunner::class)
class UnitsTest {

    @Before
    fun startProvider() {
        // Android creates the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(UnitInitProvider::class.java)
    }

    @Test
    fun `conversions truncate to whole units`() {
        assertEquals(Meter(1500), Kilometer(1.5).toMeter())
        // Kilometer keeps a fraction, so 1500 m gives back exactly 1.5 km rather than a truncated
        // value.
        assertEquals(Kilometer(1.5), Meter(1500).toKilometer())
        // 7199 s is one second short of 2 h (7200 s), and it still truncates to 1 h.
        assertEquals(Hour(1), Second(7199).toHour())
        // 125 999 ms is 125.999 s, which holds 2 whole minutes.
        assertEquals(Minute(2), Millisecond(125_999).toMinute())
        // 2 h × 3600 s × 1000 = 7 200 000 ms.
        assertEquals(Millisecond(7_200_000), Hour(2).toMillisecond())
    }

    @Test
    fun `distance formatters pick the unit by size`() {
        // Fixes the decimal separator as a dot, as "2.5 km" needs.
        Locale.setDefault(Locale.US)
        assertEquals("950 m", Meter(950).toString(Meter.textKmMeterFormatter))
        assertEquals("2.5 km", Meter(2500).toString(Meter.textKmMeterFormatter))
        // 12 999 m shows as whole kilometres, 12 km, not 13.
        assertEquals("12 km", Meter(12999).toString(Meter.textKmMeterFormatter))
        // A negative distance gives an empty string.
        assertEquals("", Meter(-1).toString(Meter.textKmMeterFormatter))
        assertEquals("2 km", Meter(2000).toString(Meter.textKmMeterPreciseFormatter))
        assertEquals("1250 m n.p.m.", Meter(1250).toString(Meter.textElevationMeterFormatter))
    }

    @Test
    fun `time formatters read the application context through the provider`() {
        // 3725 s = 1 h 2 min 5 s, with each part padded to two digits; the next line shows the
        // hour kept even at zero.
        assertEquals("01:02:05", Second(3725).toString(Second.colonFormatter))
        assertEquals("00:02:05", Second(125).toString(Second.colonFormatter))
        assertEquals("45 s", Second(45).toString(Second.textSecondFormatter))
        // 7380 s = 7200 + 180, so 2 h 3 min.
        assertEquals("2 h 3 min", Second(7380).toString(Second.textMinuteFormatter))
        assertEquals("60 min", Minute(60).toString(Second.textMinuteFormatter))
        // 2 h + 0 h = 7200 s, and adding 180 s gives 7380 s, printed as hours and minutes only.
        assertEquals("02'03''", Hour(2).plus(Hour(0)).toSecond().plus(Second(180)).toString(Second.apostropheHourMinuteFormatter))
    }
}
