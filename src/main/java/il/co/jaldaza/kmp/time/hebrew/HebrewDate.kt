/*
 * Holds a Hebrew-calendar date as year, month number and day, and converts to and from epoch days
 * through the HebrewDateKt functions. Ordering goes by epoch day, while equality and hashing
 * compare the three fields directly. When printed, the month number is read through the year's
 * leap status.
 */
package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.LocalDateLike

class HebrewDate(
    val year: Int,
    val monthOfYear: Int,
    val dayOfMonth: Int
) : LocalDateLike, Comparable<HebrewDate> {

    companion object {
        /**
         * Goes through date(), which runs the year type's dayOfYearFromDate on the fields before
         * constructing the date.
         */
        fun ofCivil(year: Int, month: Int, day: Int): HebrewDate =
            date(year, month, day)

        /**
         * A HebrewDate is returned as is; any other date goes through its epoch day, truncated to
         * Int.
         */
        fun from(date: LocalDateLike): HebrewDate =
            date as? HebrewDate ?: dateOfEpochDay(date.toEpochDay().toInt())

        fun ofEpochDay(epochDay: Long): HebrewDate =
            dateOfEpochDay(epochDay.toInt())
    }

    override fun toEpochDay() = epochDayFromDate(year, monthOfYear, dayOfMonth)

    /**
     * Both epoch days are recomputed on every comparison.
     */
    override fun compareTo(other: HebrewDate): Int {
        val epochDay = toEpochDay()
        val otherEpochDay = other.toEpochDay()

        return if (epochDay < otherEpochDay) -1 else if (epochDay == otherEpochDay) 0 else 1
    }

    override fun equals(other: Any?): Boolean =
        this === other ||
            other is HebrewDate &&
            other.year == year &&
            other.monthOfYear == monthOfYear &&
            other.dayOfMonth == dayOfMonth

    override fun hashCode(): Int = (year * 31 + monthOfYear) * 31 + dayOfMonth

    override fun toString(): String = "$year-${hebrewMonth()}-$dayOfMonth"
}
