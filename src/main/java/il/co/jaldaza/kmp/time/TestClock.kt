/*
 * A manually advanced clock fixed to UTC. Its millis start at zero and can only stay the same or
 * move forward.
 */
package il.co.jaldaza.kmp.time

class TestClock : Clock {

    var millis: Long = 0L
        set(value) {
            check(value >= field) { "A clock cannot move back. current millis: ${field}, new millis: $value" }
            field = value
        }

    operator fun plusAssign(duration: Duration) {
        // This goes through the setter, so a negative duration fails the check there.
        millis += duration.millis
    }

    override val zone: ZoneId get() = ZoneId.UTC


    override fun millis() = millis
}
