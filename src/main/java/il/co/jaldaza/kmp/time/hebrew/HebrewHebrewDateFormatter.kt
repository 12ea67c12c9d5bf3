/*
 * Formats a LocalDate as Hebrew text: it converts the date to a HebrewDate, then joins the day
 * numeral, ב plus the month name, and the result of formatYear.
 */
package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.LocalDateLike

internal class HebrewHebrewDateFormatter(private val yearThousands: Boolean) : HebrewDateFormatter {
    /**
     * E.g. 5784 gives 784 as Hebrew text, with 5 as Hebrew text in front when yearThousands is
     * set.
     */
    override fun formatYear(year: Int): String =
        (year % 1000).toHebrewString()
            .let { yearString ->
                if (yearThousands) {
                    (year / 1000).toHebrewString() + yearString
                } else {
                    yearString
                }
            }

    override fun format(date: LocalDate): String =
        HebrewDate.from(date as LocalDateLike).let { hebrewDate ->
            val month = getMonthNameHebrew(hebrewDate.hebrewMonth())
            val year = formatYear(hebrewDate.year)
            "${hebrewDate.dayOfMonth.toHebrewString()} ב$month $year"
        }
}
