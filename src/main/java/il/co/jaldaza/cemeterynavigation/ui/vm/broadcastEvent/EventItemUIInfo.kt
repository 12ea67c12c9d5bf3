/*
 * Builds the UI data for one broadcast event row as LiveData. It re-emits whenever the
 * waiting-message LiveData for the event's date, status and ownership changes. Titles, active
 * state and id come from the fixed event summary.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventSummary
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventId
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus
import il.co.jaldaza.cemeterynavigation.ui.vm.main.eventDeceasedTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.main.eventMainTitle
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

/**
 * One list row's display state; waitingMessage is the latest value of the waiting-text LiveData.
 */
data class EventItemUIInfo(
    val title: String?,
    val subtitle: String?,
    val waitingMessage: String?,
    val isActive: Boolean,
    val userOwned: Boolean,
    val eventId: EventId,
)

fun NavigationTexts.eventItemInfoLive(event: BroadcastEventSummary): LiveData<EventItemUIInfo> {
    val texts = this
    val status = event.status
    return texts.bcListitemWaitingStringLive(
        event.date,
        event.status,
        event.userOwned,
    ).map {
        EventItemUIInfo(
            texts.eventMainTitle(event),
            texts.eventDeceasedTitle(event),
            it,
            if (event.userOwned) status == EventStatus.Live || status == EventStatus.Starting
            else status == EventStatus.Live,
            event.userOwned,
            event.id,
        )
    }
}
