/*
 * Holds a length of time as a signed millisecond count. Equality, ordering and hashing all use
 * that count alone. ofTotal folds non-negative day, hour, minute, second and millisecond parts
 * into one count, while the constructors and ofMillis accept any value, negative included.
 */
package il.co.jaldaza.kmp.time

class Duration(
    internal val millis: Long
) : Serializable {
    constructor(millis: Int) : this(millis.toLong())

    fun toMillis(): Long = millis

    override fun equals(other: Any?): Boolean =
        other === this || other is Duration && other.millis == millis

    /**
     * Declared as an operator rather than through Comparable, so it supports the < and > operators
     * but not library sorting.
     */
    operator fun compareTo(other: Duration): Int = if (millis < other.millis) {
        -1
    } else if (millis == other.millis) {
        0
    } else {
        1
    }

    override fun hashCode(): Int {
        return millis.hashCode()
    }

    override fun toString(): String {
        return "Duration($millis ms)"
    }

    companion object {
        fun ofMillis(amount: Int): Duration = ofMillis(amount.toLong())
        fun ofMillis(amount: Long): Duration = Duration(amount)
        fun ofTotal(days: Int = 0, hours: Int = 0, minutes: Int = 0, seconds: Int = 0, millis: Int = 0): Duration {
            require(days >= 0) { "days must be >= 0. accepted: $days" }
            require(hours >= 0) { "hours must be >= 0. accepted: $hours" }
            require(minutes >= 0) { "minutes must be >= 0. accepted: $minutes" }
            require(seconds >= 0) { "seconds must be >= 0. accepted: $seconds" }
            require(millis >= 0) { "millis must be >= 0. accepted: $millis" }
            // The Long literals make the arithmetic run in Long. For example, 1 day, 2 h, 3 min, 4
            // s and 5 ms give ((1*24+2)*60+3)*60+4 = 93784 seconds, and 93784*1000+5 = 93784005
            // ms.
            return (((days * 24L + hours) * 60L + minutes) * 60L + seconds)
                .times(1000).plus(millis).let {
                    Duration(it)
                }
        }
    }
}
