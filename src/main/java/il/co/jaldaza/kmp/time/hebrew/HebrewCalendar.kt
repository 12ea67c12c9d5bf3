/*
 * Marks a date-like type that also exposes its Hebrew year.
 */
package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDateLike

internal interface HebrewCalendar : LocalDateLike {
    val year: Int
}
