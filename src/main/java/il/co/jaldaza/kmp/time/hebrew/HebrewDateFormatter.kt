/*
 * Contract for rendering dates and years in a Hebrew-calendar format.
 */
package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDate

interface HebrewDateFormatter {
    fun format(date: LocalDate): String
    fun formatYear(year: Int): String
}
