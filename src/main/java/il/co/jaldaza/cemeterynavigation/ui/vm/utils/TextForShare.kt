/*
 * Assembles the subject, body, URL and chooser title for sharing a place or a broadcast event,
 * reading localized strings through context. For a place, the URL comes from ShareURL.getShareUrl,
 * and the title depends on whether a name is known. A named deceased place gets its own card
 * subject. For an event, the URL comes from BroadcastShareUrl.getShareUrl and is formatted into
 * the share text.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.data.json.id
import il.co.jaldaza.cemeterynavigation.data.placeReference
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike
import il.co.jaldaza.cemeterynavigation.ui.getString
import il.co.jaldaza.kmp.messages.formatMessage
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.visitOrNull
import strings.MsgIds

data class TextForShare(
    val subject: String,
    val content: String,
    val url: AppURL,
    val chooserTitle: String,
)

fun NavigationTexts.textForShare(place: PlaceUnion) =
    textForShare(placeName(place), place.placeReference)

fun NavigationTexts.textForShare(placeName: String?, placeReference: PlaceReference): TextForShare {
    val url = ShareURL.getShareUrl(placeReference)
    val title =
        if (placeName == null)
            context.getString(MsgIds.place_share_title_unknown)
        else {
            context.getString(MsgIds.place_share_title).formatMessage(placeName)
        }
    /**
     * Without a name, or for a place that is not a deceased, the subject is the same as the
     * chooser title.
     */
    val subject =
        if (placeName != null && placeReference.isOfDeceased())
            context.getString(MsgIds.the_deceased_card_of_x).formatMessage(placeName)
        else
            title
    return TextForShare(
        subject = subject,
        content = "$subject\n$url",
        url = AppURL(url),
        chooserTitle = title
    )
}

/**
 * Requires the reference to be a DesirePlace; any other PlaceReference makes the cast throw.
 */
private fun PlaceReference.isOfDeceased() =
    (this as DesirePlace).toDeceasedIdOrNull() != null

/**
 * Yields the id only when the place's id is a DeceasedId; a POI or a location gives null.
 */
private fun DesirePlace?.toDeceasedIdOrNull(): DeceasedId? =
    this?.visitOrNull { it.id as? DeceasedId }

fun NavigationTexts.textForShare(event: BroadcastEventLike): TextForShare {
    val title = context.getString(MsgIds.broadcast_share_title)
    val subject = context.getString(MsgIds.broadcast_share_subject)
    val url = BroadcastShareUrl.getShareUrl(event.id)

    // Unlike the place case, the URL is placed into the localized text through formatMessage, not
    // appended after it.
    val text = context.getString(MsgIds.broadcast_share_text).formatMessage(url)
    return TextForShare(
        subject = subject,
        content = text,
        url = AppURL(url),
        chooserTitle = title
    )
}
