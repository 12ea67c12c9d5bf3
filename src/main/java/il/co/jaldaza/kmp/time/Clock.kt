/*
 * Source of current time in milliseconds and zone; instant() wraps millis().
 */
package il.co.jaldaza.kmp.time

interface Clock {
    val zone: ZoneId

    fun millis(): Long
    fun instant(): Instant = Instant.ofEpochMilli(millis())

    companion object {
        fun systemDefaultZone(): Clock = SystemClock
    }
}
