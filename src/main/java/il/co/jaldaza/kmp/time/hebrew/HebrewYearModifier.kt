package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDateLike

/**
 * Access functions for getting [HebrewDate] of the same day on different year.
 */
class HebrewYearModifier internal constructor(
    hebrewDate: HebrewDate,
    private val strategy: Strategy,
) {
    private val heb: HebrewDate = hebrewDate

    fun add(amount: Int): HebrewDate = of(heb.year + amount)

    fun of(year: Int): HebrewDate = heb.withYearOf(year)

    fun after(localDate: LocalDateLike): HebrewDate =
        withYearFrom(
            localDate = localDate,
            comparision = { it > 0 },
            correction = 1,
        )

    fun afterInclusive(localDate: LocalDateLike): HebrewDate =
        withYearFrom(
            localDate = localDate,
            comparision = { it >= 0 },
            correction = 1,
        )

    fun before(localDate: LocalDateLike): HebrewDate =
        withYearFrom(
            localDate = localDate,
            comparision = { it < 0 },
            correction = -1,
        )

    fun beforeInclusive(localDate: LocalDateLike): HebrewDate =
        withYearFrom(
            localDate = localDate,
            comparision = { it <= 0 },
            correction = -1,
        )

    private fun withYearFrom(
        localDate: LocalDateLike,
        comparision: (Int) -> Boolean,
        correction: Int,
    ): HebrewDate {
        val from = HebrewDate.from(localDate)
        val newYear = from.year
        val calculated: HebrewDate = heb.withYearOf(newYear)
        val date = when {
            // The candidate in the same Hebrew year as localDate is kept when it satisfies the
            // comparison; otherwise the year moves by correction.
            comparision(calculated.compareTo(from)) -> calculated
            else -> heb.withYearOf(newYear + correction)
        }
        // Rebuilds the result through LocalDateLike so the returned date is converted the same way
        // as any other input.
        return HebrewDate.from(date as LocalDateLike)
    }

    private fun HebrewDate.withYearOf(newYear: Int): HebrewDate {
        val oldMonth = hebrewMonth()
        // Adar maps onto AdarI or AdarII per the strategy in a leap year; AdarI and AdarII both
        // collapse to Adar in a regular year.
        val newMonth = when (oldMonth) {
            HebrewMonth.Adar -> when {
                !isLeapYear(newYear) -> HebrewMonth.Adar
                strategy.adarII -> HebrewMonth.AdarII
                else -> HebrewMonth.AdarI
            }
            HebrewMonth.AdarI, HebrewMonth.AdarII -> when {
                !isLeapYear(newYear) -> HebrewMonth.Adar
                else -> oldMonth
            }
            else -> oldMonth
        }
        val newMonthNumber = newMonth.numberInYear(isLeapYear(newYear))
        val newDate = when {
            // Day 30 does not exist when the target month has 29 days, so it is clamped to 29 or
            // moved one day forward into the next month's first day.
            daysInMonth(newYear, newMonth) == 29 && this.dayOfMonth == 30 ->
                HebrewDate(newYear, newMonthNumber, 29).let { date ->
                    when (strategy.nextMonth) {
                        true -> HebrewDate.ofEpochDay(date.toEpochDay() + 1)
                        else -> date
                    }
                }
            else -> HebrewDate(newYear, newMonthNumber, this.dayOfMonth)
        }
        return newDate
    }

    /**
     * Two independent choices for dates that have no exact counterpart in the target year.
     */
    data class Strategy(
        /**
         * Means:
         * - `true` = Shift Adar to Adar II in a leap year
         * - `false` = Shift Adar to Adar I in a leap year
         */
        val adarII: Boolean,
        /**
         * Means:
         * - `true` = A missing day 30 is set to the first day of the next month
         * - `false` = A missing day 30 is set to 29 in the same month
         */
        val nextMonth: Boolean,
    )
}

/**
 * For getting same date on different year.
 *
 * Adar becomes Adar I or Adar II (according to [HebrewYearModifier.Strategy.adarII]) in a leap year.
 * Adar I and Adar II become Adar in a non-leap year, and are kept in a leap year.
 *
 * @param strategy How to deal with months Adar, Adar I and Adar II when switching between Y/N leap year.
 */
fun HebrewDate.withYear(
    strategy: HebrewYearModifier.Strategy,
) = HebrewYearModifier(this, strategy)
