/*
 * Builds the location-permissions-missing message and marks every literal occurrence of the link
 * text as a link. When the link text never occurs, the whole message becomes one link.
 */
@file:JvmName("MessageSpecialKt")

package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.StringWithLink
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.buildStringWithLink

import strings.MsgIds

fun messageForOpenLocationSettings(context: AppContext): StringWithLink {
    val fullText = context.getString(MsgIds.x_exception_viewer_location_permissions_missing)
    val linkSubstring = context.getString(MsgIds.x_exception_viewer_location_permissions_missing_link)
    // Literal matching keeps regex symbols in the translated text from acting as patterns.
    val linkRegex = Regex.fromLiteral(linkSubstring)
    val linkRanges = linkRegex.findAll(fullText).map { it.range }.toList()
    return if (linkRanges.isEmpty()) {
        buildStringWithLink {
            startLink(Unit)
            append(fullText)
            endLink()
        }
    }
    else {
        // Null sentinels mark the text start and end, so each pair spans one plain segment and the link after it
        val linkBounds = sequenceOf(null) + linkRanges + sequenceOf(null)
        buildStringWithLink {
            linkBounds.zipWithNext().forEach { (lastLink, nextLink) ->
                val notLinkStartIncl = lastLink?.endExclusive ?: 0
                // For a 20-character text with one link at 5..9, the pair (null, 5..9) appends
                // plain 0 until 5 and then the link 5..9. The pair (5..9, null) appends plain 10
                // until 20 and no link.
                val notLinkEndExcl = nextLink?.first ?: fullText.length
                val notLink = fullText.slice(notLinkStartIncl until notLinkEndExcl)
                append(notLink)
                nextLink?.let { linkRange ->
                    startLink(Unit)
                    val link = fullText.slice(linkRange)
                    append(link)
                    endLink()
                }
            }
        }
    }
}

/**
 * One past the match's last index, where the following plain segment starts.
 */
private val IntRange.endExclusive: Int?
    get() = endInclusive + 1
