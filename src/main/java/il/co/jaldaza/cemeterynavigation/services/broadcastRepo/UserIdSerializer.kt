/*
 * Encodes BroadcastUserId as its idString and decodes by wrapping the string again.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

internal class UserIdSerializer : StringSerializer<BroadcastUserId>(
    "UserId",
    { it.idString },
    { BroadcastUserId(it) }
)
