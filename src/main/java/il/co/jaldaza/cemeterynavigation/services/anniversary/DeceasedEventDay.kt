/*
 * Pairs an event's date with the notification template that is scheduled around it.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.kmp.time.LocalDate

class DeceasedEventDay(
    val date: LocalDate,
    val notification: DeceasedReminderNotification
)
