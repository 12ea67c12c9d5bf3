/*
 * Converts Instant to its toString form, and uses Instant.parse to read it back.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.kmp.time.Instant

internal class InstantSerializer : StringSerializer<Instant>(
    serialName = "InstantSerializer",
    idToString = Instant::toString,
    stringToId = Instant.Companion::parse,
)
