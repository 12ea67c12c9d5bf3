/*
 * Represents a point in time as a millisecond count, printed and parsed as UTC. Instances are
 * immutable; the plus and minus methods return new instances. Subtracting one instant from another
 * yields a Duration. toString splits the count into an epoch day and a time of day. parse does the
 * reverse, turning the regex groups for date, hours, minutes and fractional seconds back into
 * milliseconds.
 */
package il.co.jaldaza.kmp.time

import java.math.RoundingMode

class Instant private constructor(
    internal val epochMilli: Long
) : Comparable<Instant>, Serializable {

    fun toEpochMilli(): Long = epochMilli

    fun plusMillis(millis: Long): Instant = Instant(
        epochMilli + millis
    )

    fun plus(duration: Duration): Instant = Instant(
        epochMilli + duration.millis
    )

    fun minus(duration: Duration): Instant = Instant(
        epochMilli - duration.millis
    )

    infix operator fun minus(other: Instant): Duration = Duration.ofMillis(
        epochMilli - other.epochMilli
    )

    override operator fun compareTo(other: Instant): Int = epochMilli.compareTo(other.epochMilli)

    override fun toString(): String {
        // floorDiv and floorMod put negative times on the earlier day with a non-negative time of
        // day. For example, -1 ms gives day -1 and 23:59:59.999.
        val date = LocalDate.ofEpochDay(epochMilli.floorDiv(DAY_MILLIS)).toString()
        val hours = epochMilli.floorMod(DAY_MILLIS).floorDiv(HOUR_MILLIS)
        val minutes = epochMilli.floorMod(HOUR_MILLIS).floorDiv(MINUTE_MILLIS)
        val seconds = epochMilli.floorMod(MINUTE_MILLIS).toDouble() / 1000.0
        return date + "T" + hours.str2() + ":" + minutes.str2() + ":" + seconds.str2() + "Z"
    }

    override fun equals(other: Any?): Boolean = this === other || other is Instant && other.epochMilli == epochMilli

    override fun hashCode(): Int = epochMilli.hashCode()

    companion object {
        fun ofEpochMilli(epochMilli: Long): Instant = Instant(epochMilli)

        // Groups 1 to 6 hold the year, month, day, hours, minutes and seconds. The seconds may
        // carry a fraction. Input that does not match throws an IllegalArgumentException.
        fun parse(string: String): Instant = InstantParseRegex.matchEntire(string)?.let {
            val year = it.groupValues[1].toInt()
            val month = it.groupValues[2].toInt()
            val day = it.groupValues[3].toInt()
            val hours = it.groupValues[4].toLong()
            val minutes = it.groupValues[5].toLong()
            val seconds = it.groupValues[6].toBigDecimal()

            // Fractional seconds are floored to whole milliseconds. For example, "4.5678" becomes
            // 4567.8, which is floored to 4567 ms.
            val milli = (((LocalDate
                .of(year, month, day)
                .toEpochDay() * 24L + hours) * 60L + minutes) * 60L) * 1000L +
                seconds.movePointRight(3).setScale(0, RoundingMode.FLOOR).toLong()
            Instant(milli)
        } ?: throw IllegalArgumentException("Cannot parse to Instant. string: $string")
    }
}
