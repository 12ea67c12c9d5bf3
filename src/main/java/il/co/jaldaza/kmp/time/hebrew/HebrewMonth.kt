package il.co.jaldaza.kmp.time.hebrew

/**
 * Month of the year (Hebrew calendrical months).
 */
enum class HebrewMonth {
    /**
     * First month of year.
     */
    Tishri,
    Heshvan,
    Kislev,
    Tevet,
    Shevat,

    /**
     * Used for non-leap regular years (12 months).
     */
    Adar,

    /**
     * Used for leap years (13 months).
     */
    AdarI,

    /**
     * Used for leap years (13 months).
     */
    AdarII,
    Nisan,
    Iyar,
    Sivan,
    Tammuz,
    Av,
    Elul;

    /**
     * Number of months since start of year.
     *
     * @param isLeapYear whether the year in which this month operates is a leap year
     * @return number of months, starting from `1` (i.e. [Tishri] is `1`), till this object.
     */
    fun numberInYear(isLeapYear: Boolean): Int = when (isLeapYear) {
        // indexOf returns -1 for a month absent from the list, so Adar in a leap year or
        // AdarI/AdarII in a regular year yields 0.
        true -> leapYearsMonths.indexOf(this)
        false -> regularYearsMonths.indexOf(this)
    } + 1

    companion object {
        /**
         * Creates a [HebrewMonth] from [monthOfYear] of `isLeapYear`.
         *
         * monthOfYear starts from Tishri as 1 till the last month of the year, Elul, which is 12 in a regular year and 13 in a leap year.
         *
         * @throws IllegalArgumentException if [monthOfYear] is not a positive number
         * @throws IndexOutOfBoundsException if [monthOfYear] would not fit in [isLeapYear]
         */
        @Throws(IndexOutOfBoundsException::class)
        fun ofMonth(monthOfYear: Int, isLeapYear: Boolean): HebrewMonth {
            // Zero or negative input is rejected here; values above 12 or 13 fail on the array
            // index instead.
            require(monthOfYear > 0) { "monthOfYear must be positive. monthOfYear: $monthOfYear" }
            return when (isLeapYear) {
                true -> leapYearsMonths[monthOfYear - 1]
                false -> regularYearsMonths[monthOfYear - 1]
            }
        }

        /**
         * Order defines month numbering from Tishri as 1; both arrays must match the month layout
         * used by HebrewYearType.
         */
        private val regularYearsMonths = arrayOf(Tishri, Heshvan, Kislev, Tevet, Shevat, Adar, Nisan, Iyar, Sivan, Tammuz, Av, Elul)
        /**
         * Leap years replace Adar with AdarI and AdarII, so every month from Nisan on is numbered
         * one higher than in a regular year.
         */
        private val leapYearsMonths = arrayOf(Tishri, Heshvan, Kislev, Tevet, Shevat, AdarI, AdarII, Nisan, Iyar, Sivan, Tammuz, Av, Elul)
    }
}
