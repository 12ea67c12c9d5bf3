/*
 * A clock implementing this can suspend until a given instant.
 */
package il.co.jaldaza.cemeterynavigation.utils.clock

import il.co.jaldaza.kmp.time.Instant

interface InstantAwaitable {

    suspend fun awaitFor(instant: Instant)

}
