/*
 * Checks civil date arithmetic across the end of a month, a leap day and a year, and checks that
 * epoch millis below zero floor to the earlier day instead of rounding toward zero.
 */
package il.co.jaldaza.kmp.time

import org.junit.Assert.assertEquals
import org.junit.Test

class LocalDateTest {

    @Test
    fun dayArithmeticCrossesLeapDaysMonthsAndYears() {
        assertEquals(LocalDate(2024, 3, 1), LocalDate.of(2024, 2, 28).plusDays(2))
        assertEquals(LocalDate(1999, 12, 31), LocalDate.of(2000, 1, 1).minusDays(1))
    }

    @Test
    fun timesBeforeTheEpochFallOnThePreviousDay() {
        val local = LocalDateTime.ofEpochMilli(-1)
        assertEquals(LocalDate(1969, 12, 31), local.toLocalDate())
        assertEquals(LocalTime.of(23, 59), local.toLocalTime())
        // Instant prints millisecond precision with a Z suffix.
        assertEquals("1969-12-31T23:59:59.999Z", Instant.ofEpochMilli(-1).toString())
    }

}
