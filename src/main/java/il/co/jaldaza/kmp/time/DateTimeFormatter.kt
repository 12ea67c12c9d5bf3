/*
 * Parses and formats dates and times through a klock pattern format. ofPattern builds one
 * PatternDateFormat per formatter and reuses it for every call. Parsing reads the local part of
 * the parsed klock value and converts it to a date or a time. Formatting hands klock a millisecond
 * count, so the pattern alone decides which fields appear in the text.
 */
package il.co.jaldaza.kmp.time

import com.soywiz.klock.DateFormat
import com.soywiz.klock.PatternDateFormat
import com.soywiz.klock.format
import com.soywiz.klock.parse

interface DateTimeFormatter {
    fun parseLocalDate(string: String): LocalDate
    fun parseLocalTime(string: String): LocalTime

    fun format(value: LocalDate): String
    fun format(value: LocalDateTime): String
    fun format(value: LocalTime): String

    companion object {
        fun ofPattern(pattern: String): DateTimeFormatter {
            return object : DateTimeFormatter {
                private val format: PatternDateFormat = DateFormat(pattern)

                override fun parseLocalDate(string: String): LocalDate {
                    return format.parse(string).local.toLocalDate()
                }

                override fun parseLocalTime(string: String): LocalTime {
                    return format.parse(string).local.toLocalTime()
                }

                override fun format(value: LocalDate): String {
                    // Only LocalDate values that also implement LocalDateLike can be formatted;
                    // any other value fails the cast with a ClassCastException.
                    return format.format((value as LocalDateLike).unixMillis)
                }

                override fun format(value: LocalDateTime): String {
                    return format.format(value.epochMilli)
                }

                override fun format(value: LocalTime): String {
                    return format.format(value.unixMillis)
                }
            }
        }
    }
}
