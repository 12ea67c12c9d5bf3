/*
 * Pairs an extended navigation machine input with a timestamp.
 */
package il.co.jaldaza.cemeterynavigation.impl.navigation2.log

import il.co.jaldaza.kmp.time.OffsetDateTime
import il.co.jaldaza.navigation.machine.ExtendedNavInput

data class NavLogEntry(
    val time: OffsetDateTime,
    val input: ExtendedNavInput
)
