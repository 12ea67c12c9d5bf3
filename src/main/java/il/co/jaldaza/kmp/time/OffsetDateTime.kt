/*
 * Holds only the current UTC millis, with no offset stored, and converts them to an Instant.
 */
package il.co.jaldaza.kmp.time

@Deprecated("Should be reconsidered.")
data class OffsetDateTime private constructor(private val unixMillis: Long) {

    fun toInstant() = Instant.ofEpochMilli(unixMillis)

    companion object {

        fun now(): OffsetDateTime = OffsetDateTime(Clock.systemDefaultZone().millis())
    }
}
