/*
 * Formats broadcast event fields for display as extensions on NavigationTexts. Each extension
 * reads one part of the event and returns null when that part is missing.
 */
@file:JvmName("BroadcastEventsListVMKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.services.broadcastRepo.BroadcastEventDetailsLike
import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.messages.formatMessage
import il.co.jaldaza.kmp.time.localAtZone

import strings.MsgIds

/**
 * Builds the name from the deceased's first name, last name and gender, and yields null when the
 * event has no deceased.
 */
fun NavigationTexts.eventDeceasedTitle(event: BroadcastEventDetailsLike)
            = event.deceased?.run {
    deceasedFullName(firstName, lastName, gender)
}

fun NavigationTexts.eventMainTitle(event: BroadcastEventDetailsLike)
            = event.title

/**
 * The date is converted to local time in the clock's zone, formatted, and inserted into the
 * waiting message. With no date, the result is null.
 */
fun NavigationTexts.eventListitemTime(event: BroadcastEventDetailsLike) =
                event.date?.run {
        val formattedTime = time(localAtZone(clock.zone).toLocalTime())
        getString(MsgIds.broadcast_listitem_waiting_msg_in_minutes).formatMessage(formattedTime)
    }
