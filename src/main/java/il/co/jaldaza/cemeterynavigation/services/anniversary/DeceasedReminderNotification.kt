/*
 * Carries the deceased, the event kind, the days until the event and the anniversary number for
 * one reminder.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased

data class DeceasedReminderNotification(
    val deceased: ShortenedDeceased,
    val inDays: Int,
    val event: DeceasedEvent,
    val yearCount: Int
)
