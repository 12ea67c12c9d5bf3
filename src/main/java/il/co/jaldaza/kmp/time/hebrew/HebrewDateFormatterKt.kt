/*
 * Picks a Hebrew-calendar formatter from the locale's language and supplies the pieces the
 * formatters use. Hebrew month names are looked up by enum ordinal, and English names come from
 * the enum itself. Numbers are turned into Hebrew letters using tables for ones, tens and
 * hundreds, with recursion handling any remainder below 100.
 */
@file:JvmName("HebrewDateFormatterKt")

package il.co.jaldaza.kmp.time.hebrew

import il.co.jaldaza.kmp.time.KmpLocale

/**
 * The languages he, iw and heb pick the Hebrew formatter; every other language gets the English
 * one.
 */
fun HebrewDateFormatter(locale: KmpLocale): HebrewDateFormatter =
    if (locale.isHebrew) HebrewHebrewDateFormatter(false) else EnglishHebrewDateFormatter()

/**
 * Indexed by HebrewMonth.ordinal, so this order must follow the enum's declaration order.
 */
private val hebrewMonthHebrewNames = arrayOf(
    "תשרי", "חשוון", "כסלו", "טבת", "שבט", "אדר", "אדר א'", "אדר ב'",
    "ניסן", "אייר", "סיוון", "תמוז", "אב", "אלול",
)

/**
 * Index 0 in each table stands for zero; the '0' entry marks "no letter" and is skipped by
 * appendIfNot0.
 */
private val ones = charArrayOf('0', 'א', 'ב', 'ג', 'ד', 'ה', 'ו', 'ז', 'ח', 'ט')
private val tens = charArrayOf('0', 'י', 'כ', 'ל', 'מ', 'נ', 'ס', 'ע', 'פ', 'צ')
private val hundreds = arrayOf("", "ק", "ר", "ש", "ת", "תק", "תר", "תש", "תת", "תתק")


private val KmpLocale.isHebrew: Boolean
    get() = when (language) {
        "he", "iw", "heb" -> true
        else -> false
    }

private fun StringBuilder.appendIfNot0(c: Char) {
    if (c != '0') append(c)
}

private fun StringBuilder.appendHebrewNumber1000(number: Int) {
    require(number > 0) { "number must be positive. number: $number" }

    if (number < 10) {
        append(ones[number])
    }
    else if (number == 15) {
        append("טו")
    }
    else if (number == 16) {
        append("טז")
    }
    else if (number < 100) {
        appendIfNot0(tens[number / 10])
        appendIfNot0(ones[number % 10])
    }
    else {
        // Writes the hundreds letters and then recurses on the remainder: 315 appends hundreds[3],
        // then 15 takes the special case.
        require(number < 1000) { "number must be until 1000. number: $number" }
        append(hundreds[number / 100])
        if (number % 100 != 0) appendHebrewNumber1000(number % 100)
    }
}

/** Writes the number modulo 1000 in Hebrew letters, adding gershayim or a geresh if [gershayim] is set. */
fun Int.toHebrewString(gershayim: Boolean = true): String = buildString {
    // Only the last three digits are written, so a multiple of 1000 passes 0 and fails the
    // require.
    appendHebrewNumber1000(this@toHebrewString % 1_000)
}.let {
    if (gershayim) {
        val length = it.length
        when {
            length == 0 -> throw Error("The string is not expected to be empty.")
            // A result of several letters gets gershayim before its last letter; a single letter
            // gets a geresh after it.
            length != 1 -> buildString(length + 1) {
                append(it, 0, length - 1).append('״').append(it[length - 1])
            }
            else -> "$it׳"
        }
    }
    else {
        it
    }
}

/**
 * The English name is the enum constant's name exactly as declared.
 */
internal fun getMonthNameEnglish(hebrewMonth: HebrewMonth): String = hebrewMonth.name

internal fun getMonthNameHebrew(hebrewMonth: HebrewMonth): String = hebrewMonthHebrewNames[hebrewMonth.ordinal]
