/*
 * Wraps an ID string and serializes it through UserIdSerializer; the internal constructor means
 * only code in this module can create instances.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Serializable(with = UserIdSerializer::class)
data class BroadcastUserId internal constructor(val idString: String) {
    companion object
}
