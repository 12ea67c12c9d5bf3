/*
 * Represents a calendar date whose month and day may be missing, and converts it to and from a
 * count of days since the Unix epoch through klock's DateTime in UTC. Day arithmetic and toString
 * go through a full DateTime, so they need both month and day. Ordering treats a missing field as
 * matching anything, while equality and hashing treat null as its own value.
 */
package il.co.jaldaza.kmp.time

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTime
import com.soywiz.klock.parse

data class LocalDate(
    val year: Int,
    val month: Int?, // 1..12
    val day: Int? // 1..31
) : LocalDateLike, Comparable<LocalDate>, Serializable {

    override fun toLocalDate(): LocalDate = this

    override fun toEpochDay(): Long {
        // floorDiv rounds toward negative infinity, so one millisecond before the epoch gives day
        // -1 rather than 0. The !! throws a NullPointerException on a partial date.
        return DateTime(year, month!!, day!!).unixMillisLong.floorDiv(24.hours.millis)
    }

    override fun compareTo(other: LocalDate): Int {
        var res = year.compareTo(other.year)
        if (res != 0) return res
        // Only the fields present on both are compared, so a partial date compares equal to each
        // full date inside it, while equals still tells them apart.
        other.month?.let { month ->
            res = this.month?.compareTo(month) ?: 0
            if (res != 0) return res
        }
        other.day?.let { day ->
            res = this.day?.compareTo(day) ?: 0
            if (res != 0) return res
        }
        return 0
    }

    fun plusDays(amount: Int): LocalDate = ofEpochDay(this.toEpochDay() + amount)

    fun minusDays(amount: Int): LocalDate = ofEpochDay(this.toEpochDay() - amount)

    override fun toString() = DateTime(year, month!!, day!!).toString(DateFormat.FORMAT_DATE)


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalDate) return false

        if (year != other.year) return false
        if (month != other.month) return false
        if (day != other.day) return false

        return true
    }

    override fun hashCode(): Int {
        var result = year
        result = 31 * result + (month?.hashCode() ?: 0)
        result = 31 * result + (day?.hashCode() ?: 0)
        return result
    }

    companion object {

        fun of(year: Int, month: Int, day: Int): LocalDate {
            return DateTime(year, month, day).toLocalDate()
        }

        /**
         * The clock's UTC millis are first shifted by its zone offset, so the day taken here is
         * the local date in the clock's zone.
         */
        fun now(clock: Clock = Clock.systemDefaultZone()) = ofEpochDay(nowLocalMillis(clock).floorDiv(24.hours.millis))

        fun parse(string: String) =
            FORMAT_LOCAL_DATE.parse(string).utc.toLocalDate()

        fun ofEpochDay(epochDay: Long): LocalDate {
            // Example: epoch day 1 gives 86,400,000 millis, which reads as 1970-01-02 in UTC.
            val millisInDay = epochDay * 24.hours.millis
            return DateTime.fromUnix(millisInDay).toLocalDate()
        }
    }
}
