/*
 * Stores an hour and a minute of the day, with no seconds, and orders them hour first, then
 * minute.
 */
package il.co.jaldaza.kmp.time

import com.soywiz.klock.DateTime

class LocalTime private constructor(val hour: Int, val minute: Int) : Serializable {

    /**
     * Gives millis since midnight, e.g. 01:30 gives 5,400,000. The sum is an Int, and multiplying
     * by 60L widens it to Long.
     */
    internal val unixMillis get() = (hour * 60 + minute) * 60L * 1000L

    override fun equals(other: Any?): Boolean {
        return if (other is LocalTime) {
            other.hour == this.hour && other.minute == this.minute
        } else {
            false
        }
    }

    override fun hashCode() = 31 * hour + minute

    override fun toString() = "${hour.str2()}:${minute.str2()}"

    operator fun compareTo(other: LocalTime): Int {
        val compareHour = this.hour.compareTo(other.hour)
        return if (compareHour == 0) {
            this.minute.compareTo(other.minute)
        } else {
            compareHour
        }
    }

    companion object {

        private fun DateTime.toLocalTime() = LocalTime(hours, minutes)

        fun of(hour: Int, minutes: Int) = LocalTime(hour, minutes)

        fun now(): LocalTime {
            val nowMillis = nowLocalMillis(Clock.systemDefaultZone())
            // floorMod keeps the remainder in 0 until one day even when the local millis are
            // negative, so the hour stays in 0..23.
            val millisOfDay = nowMillis.floorMod(1.days.millis)
            val hoursOfDay = millisOfDay / 1.hours.millis
            val minutesOfHour =
                (millisOfDay % 1.hours.millis) / 1.minutes.millis

            return LocalTime(hour = hoursOfDay.toInt(), minute = minutesOfHour.toInt())
        }
    }
}
