package il.co.jaldaza.kmp.time

/**
 * The clock of the system, in the system default zone.
 */
internal object SystemClock : Clock {
    override val zone: ZoneId
        get() = ZoneId.systemDefault()

    override fun millis(): Long = System.currentTimeMillis()
}
