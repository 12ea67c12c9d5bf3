/*
 * A read-only contract for an event's title, deceased and date, all nullable.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import il.co.jaldaza.kmp.time.Instant

interface BroadcastEventDetailsLike {
    val title: String?
    val deceased: BroadcastDeceased?
    val date: Instant?
}
