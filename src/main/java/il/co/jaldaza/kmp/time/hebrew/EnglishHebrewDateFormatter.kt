/*
 * Converts a date to the Hebrew calendar and renders it as day, English month name and plain
 * numeric year, separated by spaces.
 */
package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDate

internal class EnglishHebrewDateFormatter : HebrewDateFormatter {
    override fun formatYear(year: Int): String = year.toString()

    override fun format(date: LocalDate): String =
        HebrewDate.from(date).let {
            "${it.dayOfMonth} ${getMonthNameEnglish(it.hebrewMonth())} ${formatYear(it.year)}"
        }
}
