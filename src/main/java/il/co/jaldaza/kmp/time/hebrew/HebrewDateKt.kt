/*
 * Converts between Hebrew dates and epoch days. hebrewDayOfYearStart is the core: it counts the
 * months elapsed through 235-month 19-year cycles, measures time in parts of a day and applies
 * postponement rules. A year's type comes from the gap between two consecutive year starts. The
 * day-to-date conversion estimates the year, steps back until it fits, and then splits the day of
 * year into a month and a day.
 */
@file:JvmName("HebrewDateKt")

package il.co.jaldaza.kmp.time.hebrew

private const val DAY_PARTS: Long = 25_920
private const val HOUR_PARTS: Long = 1080
private const val EPOCH_DAY_OF_HEBREW_START = -2_092_591
private const val MONTH_DAYS = 29
/**
 * DAY_PARTS is 24 * HOUR_PARTS, and MONTH_PARTS is MONTH_DAYS * DAY_PARTS + MONTH_FRACT (29 *
 * 25920 + 13753).
 */
private const val MONTH_PARTS: Long = 765_433
private const val BAHARAD: Long = 12084
private const val MONTH_FRACT: Long = 13753

/**
 * The year's leap status decides how HebrewMonth.ofMonth maps the month number.
 */
fun HebrewDate.hebrewMonth(): HebrewMonth =
    yearTypeOfYear(this.year).isLeap().let {
        HebrewMonth.ofMonth(this.monthOfYear, it)
    }

/**
 * The -1 and +1 cancel, so the result is base + year start + dayOfYear, which is exactly what
 * date(epochDay) subtracts back out.
 */
internal fun epochDayFromDate(year: Int, month: Int, day: Int): Long =
    yearTypeOfYear(year).dayOfYearFromDate(month, day).let { dayOfYear ->
        EPOCH_DAY_OF_HEBREW_START + hebrewDayOfYearStart(year) + (dayOfYear - 1) + 1L
    }

fun daysInMonth(hebrewYear: Int, month: HebrewMonth): Int = when (month) {
    HebrewMonth.Tishri, HebrewMonth.Shevat, HebrewMonth.AdarI,
    HebrewMonth.Nisan, HebrewMonth.Sivan, HebrewMonth.Av -> 30

    HebrewMonth.Tevet, HebrewMonth.Adar, HebrewMonth.AdarII,
    HebrewMonth.Iyar, HebrewMonth.Tammuz, HebrewMonth.Elul -> 29

    // Only Heshvan and Kislev change length between years, so they are read from the year type as
    // months 2 and 3.
    HebrewMonth.Heshvan -> yearTypeOfYear(hebrewYear).daysInMonth(2)
    HebrewMonth.Kislev -> yearTypeOfYear(hebrewYear).daysInMonth(3)
}

private fun date(epochDay: Int): HebrewDate {
    val epochDaysSinceFirst = epochDay - EPOCH_DAY_OF_HEBREW_START

    // Turns elapsed parts into months, then into years at 19 per 235 months, rounded up. The loop
    // below only steps backward, so the result is right only when this estimate is not too low.
    var hebrewYear = (19 * (DAY_PARTS * epochDaysSinceFirst / MONTH_PARTS) + 234).div(235).toInt() + 1
    var hebrewMonthStart = hebrewDayOfYearStart(hebrewYear)
    var hebrewDaysSinceFirst = epochDaysSinceFirst - hebrewMonthStart

    // A day count below 1 means the estimate overshot; step back one year at a time until the day
    // of year is at least 1.
    while (hebrewDaysSinceFirst < 1) {
        hebrewYear--
        hebrewMonthStart = hebrewDayOfYearStart(hebrewYear)
        hebrewDaysSinceFirst = epochDaysSinceFirst - hebrewMonthStart
    }

    val (monthOfYear, dayOfMonth) = yearTypeOfYear(hebrewYear).dateFromDayOfYear(hebrewDaysSinceFirst.toInt())

    return HebrewDate(hebrewYear, monthOfYear, dayOfMonth)
}

private fun hebrewDayOfYearStart(year: Int): Long {
    // Months before the year starts: year 1 gives (235 - 234) / 19 = 0, and year 20 gives (4700 -
    // 234) / 19 = 235.
    val monthsElapsed = (235 * year - 234).div(19).toLong()

    // Adds BAHARAD to the fraction beyond 29 days for each elapsed month; whole days are split out
    // next.
    val partsElapsed = BAHARAD + MONTH_FRACT * monthsElapsed
    // Whole days elapsed
    var day = MONTH_DAYS * monthsElapsed + partsElapsed.div(DAY_PARTS)
    // Time in day
    var alt_day = partsElapsed % DAY_PARTS

    // Postpone when the day modulo 7 is 2, 4 or 6
    if ((day % 7) == 2L || (day % 7) == 4L || (day % 7) == 6L) {
        day += 1
    }

    // Further postponements depending on the time in day and on leap years
    if ((day % 7) == 1L && alt_day > 16_404 && !isLeapYear(year)) {
        day += 2
    }
    else if ((day % 7) == 0L && alt_day > 23_269 && isLeapYear(year - 1)) {
        day += 1
    }

    return day
}

fun isLeapYear(year: Int): Boolean {
    // Leap when (12 * year + 17) mod 19 is 12 or more; year 3 gives 53 % 19 = 15, so it is leap.
    // Kotlin's % keeps the sign, so a negative remainder r counts as leap when r + 19 >= 12, that
    // is r >= -7.
    val months_in_cycle = (12 * year + 17) % 19
    return months_in_cycle >= if (months_in_cycle < 0) -7 else 12
}

/**
 * Any failure during the conversion is rethrown as BadDateException carrying the epoch day.
 */
fun dateOfEpochDay(epochDay: Int): HebrewDate = detectABug(epochDay) {
    date(epochDay)
}

private inline fun <T> detectABug(epochDay: Int, action: () -> T): T = try {
    action()
}
catch (throwable: Throwable) {
    throw BadDateException(epochDay, throwable)
}

/**
 * The year type comes from the year's length in days, the gap between this year's start and the
 * next.
 */
private fun yearTypeOfYear(year: Int): HebrewYearType =
    (hebrewDayOfYearStart(year + 1) - hebrewDayOfYearStart(year)).toInt().let {
        HebrewYearType.ofDaysCount(it)
    }

/** Index of the first element not less than [value], or -1 if there is none. */
internal fun IntArray.binarySearchCeil(value: Int): Int {
    // Scans each element in order: [30, 59, 88] with 31 gives 1, and with 89 gives -1.
    for (i in indices) {
        if (this[i] >= value) return i
    }
    return -1
}

internal fun date(year: Int, month: Int, day: Int): HebrewDate {
    // Checks if the date is valid
    yearTypeOfYear(year).dayOfYearFromDate(month, day)
    return HebrewDate(year, month, day)
}
