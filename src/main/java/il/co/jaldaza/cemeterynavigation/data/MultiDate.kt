/*
 * Holds a date in two calendars, and the second defaults to the first.
 */
package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.kmp.time.LocalDate

import java.io.Serializable

public class MultiDate(
    public val gre: LocalDate,
    public val heb: LocalDate = gre
) : Serializable
