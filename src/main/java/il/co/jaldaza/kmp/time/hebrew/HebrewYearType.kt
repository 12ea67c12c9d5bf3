/*
 * Models the six Hebrew year layouts as cumulative month-start tables, and converts between day of
 * year and month plus day of month within one layout. Each table begins at 0 and ends with the
 * year's length, so daysCount and monthsCount derive from it, and ofDaysCount picks a layout by
 * total days. Instances come only from the companion's values array.
 */
package il.co.jaldaza.kmp.time.hebrew

internal class HebrewYearType private constructor(private val monthStarts: IntArray) {
    val daysCount: Int = monthStarts.last()
    val monthsCount: Int = monthStarts.size - 1

    /**
     * Leap tables hold 14 entries, giving 13 months.
     */
    fun isLeap(): Boolean = monthsCount == 13

    fun dateFromDayOfYear(dayOfYear: Int): IntArray {
        val maxDayOfYear = daysCount
        if (dayOfYear !in 1..maxDayOfYear) {
            throw IllegalArgumentException("dayOfYear is out of range: dayOfYear=$dayOfYear, yearType=$this")
        }

        // The month index is used so that day = dayOfYear minus the previous month's start; e.g.
        // regular-year day 60 lies after month 3's start of 59, giving month 3, day 1.
        val month = monthStarts.binarySearchCeil(dayOfYear)
        return intArrayOf(month, dayOfYear - monthStarts[month - 1])
    }

    fun dayOfYearFromDate(month: Int, dayOfMonth: Int): Int {
        val monthsCount = monthsCount
        if (month !in 1..monthsCount) {
            throw IllegalArgumentException("Month is out of range=$month, yearType=$this")
        }

        val monthStart = monthStarts[month - 1]
        // Holds the month's length, not an end offset, so it bounds dayOfMonth.
        val monthEnd = monthStarts[month] - monthStart

        if (dayOfMonth !in 1..monthEnd) {
            throw IllegalArgumentException("bad dayOfMonth: $dayOfMonth, month=$month, yearType=$this")
        }

        // Days of the year are 1-based: month 1, day 1 gives 0 + 1 = 1.
        return monthStart + dayOfMonth
    }

    fun daysInMonth(month: Int): Int {
        val monthsCount = monthsCount
        if (month !in 1..monthsCount) {
            throw IllegalArgumentException("Month is out of range=$month, yearType=$this")
        }

        val monthStart = monthStarts[month - 1]
        val monthEnd = monthStarts[month]
        return monthEnd - monthStart
    }

    override fun toString(): String {
        // Between layouts of the same leap kind, only the lengths of Heshvan and Kislev differ, so
        // these two classify the year.
        val heshvanLen = monthStarts[2] - monthStarts[1]
        val kislevLen = monthStarts[3] - monthStarts[2]
        return "HebrewYearType(" +
                (if (isLeap()) "leap" else "normal") +
                " year, " +
                when {
                    heshvanLen == 29 && kislevLen == 30 -> "regular"
                    heshvanLen == 29 && kislevLen == 29 -> "short"
                    heshvanLen == 30 && kislevLen == 30 -> "full"
                    else -> throw Error("Unexpected Heshvan and Kislev length.")
                } +
                ")"
    }

    companion object {
        /**
         * Does a linear search over the six tables; e.g. 384 days yields leap regular, and 356
         * throws.
         */
        fun ofDaysCount(days: Int) = values.find { it.daysCount == days }
            ?: throw IllegalArgumentException("No YearType with $days days.")

        val values = arrayOf(
            // monthStarts, add 0, cumulative sums
            HebrewYearType(monthStarts = intArrayOf(0, 30, 59, 88, 117, 147, 176, 206, 235, 265, 294, 324, 353)),      // short
            HebrewYearType(monthStarts = intArrayOf(0, 30, 59, 89, 118, 148, 177, 207, 236, 266, 295, 325, 354)),      // regular
            HebrewYearType(monthStarts = intArrayOf(0, 30, 60, 90, 119, 149, 178, 208, 237, 267, 296, 326, 355)),      // full
            HebrewYearType(monthStarts = intArrayOf(0, 30, 59, 88, 117, 147, 177, 206, 236, 265, 295, 324, 354, 383)), // leap short
            HebrewYearType(monthStarts = intArrayOf(0, 30, 59, 89, 118, 148, 178, 207, 237, 266, 296, 325, 355, 384)), // leap regular
            HebrewYearType(monthStarts = intArrayOf(0, 30, 60, 90, 119, 149, 179, 208, 238, 267, 297, 326, 356, 385)), // leap full
        )
    }
}
