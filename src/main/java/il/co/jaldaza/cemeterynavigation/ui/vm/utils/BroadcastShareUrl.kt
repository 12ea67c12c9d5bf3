/*
 * Parsing wraps AppURL and both require checks in runCatching, so any malformed input gives null
 * instead of an exception.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.navigation.data.AppURL

/**
 * Generate and parse BroadcastShareUrl from [EventId].
 */
object BroadcastShareUrl {

    fun getShareUrl(eventId: EventId) =
        "https://app.example/s/bcevent/${eventId.idString}"

    fun parseShareUrl(
        url: String
    ): EventId? = url.runCatching {
        val path = AppURL(url).path
        // A path such as /s/bcevent/42 splits into an empty first part, s, bcevent and 42. That is
        // why the size is checked for 4 and s is read from index 1.
        val parts = path.split('/')

        require(parts.size == 4 && parts[1] == "s") {
            "URL is not a legal BroadcastShareUrl: $url"
        }

        val (_, _, type, id) = parts

        require(type == "bcevent") {
            "URL is not a legal BroadcastShareUrl: $url"
        }

        EventId(id)
    }.getOrNull()
}
