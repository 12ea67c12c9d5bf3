/*
 * Builds ZoneId wrappers around ThreeTen backport zones and computes a zone's UTC offset in
 * milliseconds. The offset can be taken at an instant or at a wall-clock time. Both offset
 * functions cast rawZone to the backport ZoneId, so they need wrappers built by the functions
 * here.
 */
package il.co.jaldaza.kmp.time

import org.threeten.bp.ZoneOffset

object ZoneUtils {
    val UTC = ZoneId(ZoneOffset.UTC)

    fun systemDefault(): ZoneId {
        return ZoneId(org.threeten.bp.ZoneId.systemDefault())
    }

    fun of(zoneId: String): ZoneId {
        return ZoneId(org.threeten.bp.ZoneId.of(zoneId))
    }

    fun offsetMillisAtInstantMillis(zone: ZoneId, epochMilli: Long): Long =
        (zone.rawZone as org.threeten.bp.ZoneId).rules
            .getOffset(org.threeten.bp.Instant.ofEpochMilli(epochMilli))
            .toMillis()

    /**
     * Reads epochMilli as local wall time rather than an instant, so the rules pick the offset
     * valid at that clock reading.
     */
    fun offsetMillisAtLocalMillis(zone: ZoneId, epochMilli: Long): Long =
        (zone.rawZone as org.threeten.bp.ZoneId).rules
            .getOffset(epochMilli.javaLocalDateTimeFromEpochMilli())
            .toMillis()

    /**
     * floorDiv and floorMod keep negative values right: -1 gives second -1 and nanos 999_000_000.
     * UTC here only reads the fields without shifting them.
     */
    private fun Long.javaLocalDateTimeFromEpochMilli(): org.threeten.bp.LocalDateTime =
        org.threeten.bp.LocalDateTime.ofEpochSecond(
            floorDiv(1000),
            (floorMod(1000) * 1_000_000L).toInt(),
            ZoneOffset.UTC
        )

    private fun org.threeten.bp.ZoneOffset.toMillis(): Long =
        totalSeconds * 1000L
}
