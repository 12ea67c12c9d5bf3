/*
 * Holds a wall-clock date and time as millis counted as if the local time were UTC, with no zone
 * attached. Adding or subtracting a Duration changes the millis directly. The date and time parts
 * are split off by floor division and floor modulo, so values before the epoch still fall on the
 * right day and hour. Comparison, equality and hashing all go through a klock DateTime built from
 * the same millis.
 */
package il.co.jaldaza.kmp.time

import com.soywiz.klock.DateTime
import com.soywiz.klock.format
import com.soywiz.klock.parse

class LocalDateTime(internal val epochMilli: Long) :
    Comparable<LocalDateTime>,
    Serializable {

    private val kDateTime get() = DateTime(epochMilli)

    operator fun minus(duration: Duration) = LocalDateTime(epochMilli - duration.millis)

    operator fun plus(duration: Duration) = LocalDateTime(epochMilli + duration.millis)

    operator fun minus(other: LocalDateTime) =
        Duration(this.epochMilli - other.epochMilli)

    fun toLocalDate() = LocalDate.ofEpochDay(epochMilli.floorDiv(24.hours.millis))

    fun toLocalTime(): LocalTime {
        // Example: 90,000,000 millis is 25 hours, and modulo one day leaves 3,600,000, so the hour
        // is 1 and the minute is 0. floorMod keeps negative millis inside 0 until one day.
        val n1 = epochMilli.floorMod(24.hours.millis).floorDiv(1.hours.millis)
        val n0 = epochMilli.floorMod(1.hours.millis).floorDiv(1.minutes.millis)
        return LocalTime.of(n1.toInt(), n0.toInt())
    }

    override fun equals(other: Any?) =
        this === other || other is LocalDateTime && other.kDateTime.compareTo(this.kDateTime) == 0

    override fun hashCode() = this.kDateTime.hashCode()

    override operator fun compareTo(other: LocalDateTime) =
        this.kDateTime.compareTo(other.kDateTime)

    override fun toString(): String {
        return FORMAT_LOCAL_DATE_TIME.format(epochMilli)
    }

    companion object {
        fun of(year: Int, month: Int, day: Int, hour: Int, minute: Int): LocalDateTime =
            DateTime(year, month, day, hour, minute).toLocalDateTime()

        fun of(date: LocalDate, time: LocalTime): LocalDateTime = of(
            year = date.year,
            month = date.month!!,
            day = date.day!!,
            hour = time.hour,
            minute = time.minute
        )


        fun parse(string: String): LocalDateTime = FORMAT_LOCAL_DATE_TIME.parse(string).utc.toLocalDateTime()

        fun now() =
            now(Clock.systemDefaultZone())

        fun now(clock: Clock): LocalDateTime {
            return ofEpochMilli(nowLocalMillis(clock))
        }

        fun ofEpochMilli(epochMilli: Long) = LocalDateTime(epochMilli)
    }
}
