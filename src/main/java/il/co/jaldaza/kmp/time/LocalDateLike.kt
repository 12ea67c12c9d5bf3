/*
 * Types that reduce to an epoch day, with a default toLocalDate that rebuilds a full date from
 * that day.
 */
package il.co.jaldaza.kmp.time

interface LocalDateLike {

    fun toEpochDay(): Long
    fun toLocalDate(): LocalDate = LocalDate.ofEpochDay(toEpochDay())
}
