/*
 * Turns broadcast event state into the text shown on list items and on the receiver and
 * transmitter screens. Each function is an extension on NavigationTexts that looks up messages by
 * id and formats them. Texts that depend on time are LiveData built from timeMessage. It yields a
 * clock time, a countdown in minutes or an arrived state, and changes as the clock passes each
 * threshold. Each caller maps that state onto its own message ids. Closed, failure, loading and
 * camera texts are plain strings chosen by matching on reasons, actions or exceptions.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.broadcastEvent

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventAction
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventLike
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.EventStatus
import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.NoAvailableBroadcastException
import il.co.jaldaza.cemeterynavigation.ui.exceptionViewingDataFor
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.messages.formatMessage
import il.co.jaldaza.kmp.reactive.ConstLiveData
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.switchMap
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.Duration
import il.co.jaldaza.kmp.time.Instant
import il.co.jaldaza.kmp.time.LocalTime
import il.co.jaldaza.kmp.time.localAtZone
import il.co.jaldaza.kmp.time.minutes
import kotlin.math.ceil
import strings.MsgIds

/**
 * Width of the countdown window: before the instant minus 15 minutes the text shows a clock time,
 * and after that a minute count.
 */
private const val TIME_IN_MINUTES_CAP = 15

// Shows the clock time until the last minutes before the instant, then counts down in minutes until it arrives.
private fun timeMessage(
    instant: Instant?,
    clock: Clock
): LiveData<TimeMessage> {
    // A null instant gives a constant Unknown, so callers must handle a missing date.
    return instant?.let {
        // The outer switch flips at instant minus 15 minutes and the inner one at the instant. The
        // one-minute tick is only subscribed inside that window. Minutes round up: 90 seconds left
        // gives 1.5, which becomes 2, and 14 min 10 s left gives 15.
        clock.timeArrivedLive(
            instant.minus(TIME_IN_MINUTES_CAP.minutes)
        ).switchMap { minutesEnough ->
            if (!minutesEnough) ConstLiveData<TimeMessage>(TimeMessage.AtTime(localTime(instant, clock)))
            else clock.timeArrivedLive(instant).switchMap { arrived ->
                if (arrived) ConstLiveData(TimeMessage.Arrived)
                else clock.tick(Duration.ofTotal(minutes = 1)).map { time ->
                    TimeMessage.InMinutes(ceil((instant - time).toMillis().toDouble() / 60000).toInt())
                }
            }
        }
    } ?: ConstLiveData(TimeMessage.Unknown)
}

/**
 * Live and Starting are highlighted. A null string from the mapping gives a null message rather
 * than an empty one.
 */
fun NavigationTexts.bcListitemWaitingLive(
    instant: Instant?,
    status: EventStatus,
    isTransmitter: Boolean
): LiveData<BroadcastListitemWaitingMsg?> {
    val highlight = status == EventStatus.Live || status == EventStatus.Starting
    return bcListitemWaitingStringLive(instant, status, isTransmitter).map { s ->
        s?.let { BroadcastListitemWaitingMsg(it, highlight) }
    }
}

fun NavigationTexts.bcListitemWaitingStringLive(
    instant: Instant?,
    status: EventStatus,
    isTransmitter: Boolean
): LiveData<String?> {
    // Transmitters get a static waiting text, while everyone else gets the live countdown.
    return when (status) {
        EventStatus.Live -> ConstLiveData(getString(MsgIds.broadcast_listitem_waiting_msg_live))
        EventStatus.Starting, EventStatus.Waiting -> {
            // This value is computed once, so it does not update as time passes.
            if (isTransmitter) ConstLiveData(bctWaiting(instant, status == EventStatus.Starting))
            else timeMessage(instant, clock).map { message ->
                when (message) {
                    // With no known instant the list item shows no waiting text at all.
                    TimeMessage.Unknown -> null
                    TimeMessage.Arrived -> getString(MsgIds.broadcast_listitem_waiting_msg_arrived)
                    is TimeMessage.InMinutes -> getString(MsgIds.broadcast_listitem_waiting_msg_in_minutes)
                        .formatMessage(message.minutes)
                    is TimeMessage.AtTime -> getString(MsgIds.broadcast_listitem_waiting_msg_at)
                        .formatMessage(time(message.time))
                }
            }
        }
        // Closed statuses reuse the closed messages through the matching CloseReason.
        EventStatus.Finished -> ConstLiveData(bcClosedMessage(BroadcastEventVM.CloseReason.Finished))
        EventStatus.Cancelled -> ConstLiveData(bcClosedMessage(BroadcastEventVM.CloseReason.Cancelled))
        EventStatus.Deleted -> ConstLiveData(bcClosedMessage(BroadcastEventVM.CloseReason.Deleted))
    }
}

/**
 * Yields a headline plus an optional detail line. The detail is only present in the arrived case
 * when the event has a date.
 */
fun NavigationTexts.bcrWaitingLive2(event: BroadcastEventLike): LiveData<Pair<String, String?>> {
    val date = event.date
    fun arrivedMessage(): Pair<String, String?> = getString(MsgIds.broadcast_er_waiting_msg_arrived) to
        date?.let {
            getString(MsgIds.broadcast_er_waiting_msg_arrived_details)
                .formatMessage(localTime(it, clock))
        }

    // Matches on fullStatus rather than status. Starting shows the arrived text whatever the clock
    // says, and LiveWithoutFile shows a fixed text.
    return when(event.fullStatus) {
        BroadcastEventVM.FullStatus.Starting -> ConstLiveData(arrivedMessage())
        BroadcastEventVM.FullStatus.LiveWithoutFile -> ConstLiveData(getString(MsgIds.broadcast_er_waiting_msg_waiting_for_file) + "..." to null)
        else -> timeMessage(date, clock).map { rwm ->
            when (rwm) {
                // Unlike the list item, an unknown time here still yields a headline.
                TimeMessage.Unknown -> getString(MsgIds.broadcast_er_waiting_msg_yet) to null
                TimeMessage.Arrived -> arrivedMessage()
                is TimeMessage.InMinutes -> getString(MsgIds.broadcast_er_waiting_msg_in_minutes)
                    .formatMessage(rwm.minutes) to null
                is TimeMessage.AtTime -> getString(MsgIds.broadcast_er_waiting_msg_at)
                    .formatMessage(time(rwm.time)) to null
            }
        }
    }
}

fun NavigationTexts.bctWaiting(event: BroadcastEventLike): String? {
    return bctWaiting(event.date, event.status == EventStatus.Starting)
}

/**
 * Starting takes precedence over the instant. When not starting and with no instant, there is no
 * text.
 */
private fun NavigationTexts.bctWaiting(instant: Instant?, starting: Boolean): String? {
    return when {
        starting -> getString(MsgIds.broadcast_et_preparing_msg) + "..."
        instant == null -> null
        else -> getString(MsgIds.broadcast_et_waiting_msg).formatMessage(time(localTime(instant, clock)))
    }
}

/**
 * Converts the instant to wall-clock time in the clock's zone, so every time shown follows that
 * zone.
 */
private fun localTime(instant: Instant, clock: Clock): LocalTime =
    instant.localAtZone(clock.zone).toLocalTime()

fun NavigationTexts.bcClosedMessage(
    state: ReceiverEventVM.PlayerState.Closed
): String = bcClosedMessage(state.reason)

fun NavigationTexts.bcClosedMessage(
    reason: BroadcastEventVM.CloseReason
): String = when (reason) {
    BroadcastEventVM.CloseReason.Cancelled -> getString(MsgIds.broadcast_er_closed_cancelled)
    BroadcastEventVM.CloseReason.Finished -> getString(MsgIds.broadcast_er_closed_finished)
    BroadcastEventVM.CloseReason.Deleted -> getString(MsgIds.broadcast_er_closed_deleted)
}

fun NavigationTexts.bcrPlayerFailure(state: ReceiverEventVM.PlayerState.Failure): String {
    // Error title followed by the state's short text in parentheses.
    return "${getString(MsgIds.p_fetch_title_error)} (${state.shortText})"
}

fun NavigationTexts.bctUpdateLoading(info: Any?): String {
    // Info that is not a BroadcastEventAction, including null, falls back to the default text.
    // "..." is appended in every case.
    return ((info as? BroadcastEventAction)?.let{
        when(it) {
            BroadcastEventAction.Start -> getString(MsgIds.broadcast_et_updating_start)
            BroadcastEventAction.Close -> getString(MsgIds.broadcast_et_updating_close)
            BroadcastEventAction.Delete -> getString(MsgIds.broadcast_et_updating_delete)
        }
    } ?: getString(MsgIds.broadcast_et_updating_default)) + "..."
}

/**
 * NoAvailableBroadcastException has its own message. Any other error shows the failure title and
 * the message from exceptionViewingDataFor.
 */
fun NavigationTexts.bctUpdateFailure(error: Throwable): String = when(error) {
    is NoAvailableBroadcastException -> getString(MsgIds.broadcast_et_error_no_available_broadcast)
    else -> "${getString(MsgIds.broadcast_et_update_failure_title)}: ${exceptionViewingDataFor(context, error).message}"
}

fun NavigationTexts.bctCameraMessageTitle(message: TransmitterEventVM.CameraMessage): String {
    return when(message) {
        TransmitterEventVM.CameraMessage.Preparing -> getString(MsgIds.broadcast_et_preparing_msg) + "..."
        TransmitterEventVM.CameraMessage.Connecting -> getString(MsgIds.broadcast_et_streaming_connecting) + "..."
        is TransmitterEventVM.CameraMessage.Failure -> getString(MsgIds.broadcast_et_streaming_failed)
    }
}

/**
 * Only Preparing has body text; Connecting and Failure yield null.
 */
fun NavigationTexts.bctCameraMessageContent(message: TransmitterEventVM.CameraMessage): String? {
    return when {
        message == TransmitterEventVM.CameraMessage.Preparing -> getString(MsgIds.broadcast_et_preparing_message_long)
        else -> null
    }
}
