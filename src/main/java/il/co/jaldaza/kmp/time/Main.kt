/*
 * Holds shared helpers for the time types: ISO 8601 formats, conversions from klock's DateTime,
 * Int-to-Duration extensions, and the step from a Clock to zone-shifted local millis. Local values
 * are millis read as UTC. Moving between local and Instant adds or subtracts the zone offset, and
 * a date is a whole-day multiple of those millis.
 */
package il.co.jaldaza.kmp.time

import com.soywiz.klock.DateTime
import com.soywiz.klock.ISO8601

internal val FORMAT_LOCAL_DATE: ISO8601.BaseIsoDateTimeFormat =
    ISO8601.DATE_CALENDAR_COMPLETE.extended
internal val FORMAT_LOCAL_DATE_TIME: ISO8601.BaseIsoDateTimeFormat =
    ISO8601.DATETIME_COMPLETE.extended

internal val InstantParseRegex =
    Regex("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2}(\\.\\d+)?)Z")

fun DateTime.toLocalDate(): LocalDate = LocalDate(
    year = yearInt,
    month = month1,
    day = dayOfMonth
)

fun LocalDateLike.atTime(h: Int, m: Int): LocalDateTime {
    val millisInDay = toEpochDay() * 24.hours.millis
    val millisOfHours = h * 1.hours.millis
    val millisOfMinutes = m * 1.minutes.millis
    // Example: epoch day 1 at 2:30 gives 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 millis.
    val epochMillis = millisInDay + millisOfHours + millisOfMinutes
    return DateTime.fromUnix(epochMillis).toLocalDateTime()
}

fun LocalDateLike.atTime(time: LocalTime): LocalDateTime = atTime(time.hour, time.minute)

fun DateTime.toLocalTime(): LocalTime = LocalTime.of(hours, minutes)

val LocalDateLike.unixMillis get() = (this.toEpochDay()) * 24.hours.millis

val Int.hours get() = Duration(this * HOUR_MILLIS)
val Int.days get() = Duration(this * DAY_MILLIS)
val Int.minutes get() = Duration(this * MINUTE_MILLIS)
val Int.seconds get() = Duration(this * SECOND_MILLIS)


internal fun nowLocalMillis(clock: Clock): Long {
    val nowMillis = clock.millis()
    return nowMillis + ZoneUtils.offsetMillisAtInstantMillis(clock.zone, nowMillis)
}

/**
 * The offset is looked up by the local millis, because the instant is what is being computed.
 */
fun LocalDateTime.instantAtZone(zone: ZoneId): Instant =
    Instant.ofEpochMilli(epochMilli - ZoneUtils.offsetMillisAtLocalMillis(zone, epochMilli))

fun Instant.localAtZone(zone: ZoneId): LocalDateTime =
    LocalDateTime.ofEpochMilli(epochMilli + ZoneUtils.offsetMillisAtInstantMillis(zone, epochMilli))

internal fun DateTime.toLocalDateTime(): LocalDateTime = LocalDateTime(unixMillisLong)

// Two-digit, zero-padded text of a number in 0 until 100.
internal fun Long.str2(): String {
    require(this in 0L until 100L) { "n not in 0 until 100: $this" }
    // A single digit becomes a '0' followed by the digit's character, e.g. 7 gives "07".
    return if (this >= 10) toString() else String(charArrayOf('0', '0' + toInt()))
}

internal fun Int.str2(): String = toLong().str2()

internal fun Double.str2(): String {
    require(this >= 0.0 && this < 100.0) { "n not in 0 until 100: $this" }
    // The fraction is kept, so 5.5 gives "05.5".
    return if (this >= 10) toString() else "0$this"
}
