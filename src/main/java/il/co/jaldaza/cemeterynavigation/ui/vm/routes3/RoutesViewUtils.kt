/*
 * Turns route-screen states into user-facing text: an audio-loading message with a tappable retry
 * link, and a title plus a show-details flag for route recalculation failures. Strings come from
 * the injected AppContext by MsgIds, and both recalculation helpers treat NoNewRouteException
 * apart from all other errors.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.ui.getString
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.StringWithLink
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.buildStringWithLink
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.toStringWithLink
import il.co.jaldaza.mobile.utils.fetch.Failure
import il.co.jaldaza.mobile.utils.fetch.Fetch
import il.co.jaldaza.mobile.utils.fetch.Loading
import il.co.jaldaza.navigation.machine.NoNewRouteException
import strings.MsgIds

/**
 * Yields null for any state other than Loading or Failure, so no message is shown then.
 */
fun messageForAudioLoadingState(fetch: Fetch<*>): StringWithLink? {
    val appContext = inject(AppContext)
    return when (fetch) {
        is Loading -> appContext.getString(MsgIds.message_voices_loading_loading).toStringWithLink()
        is Failure ->
            buildStringWithLink {
                append(appContext.getString(MsgIds.message_voices_loading_failure))
                append(" ")
                // The link, tagged with Unit, spans only the retry text between startLink and
                // endLink.
                startLink(Unit)
                append(appContext.getString(MsgIds.retry))
                endLink()
            }
        else -> null
    }
}

fun titleForRecalculationFailure(error: Throwable): String {
    val msgId = if (error is NoNewRouteException) {
        MsgIds.x_header_interaction_recalc_no_route
    } else {
        MsgIds.x_header_interaction_recalc_error
    }
    return inject(AppContext).getString(msgId)
}

fun shouldShowDetailsOnRecalculation(error: Throwable): Boolean = error !is NoNewRouteException
