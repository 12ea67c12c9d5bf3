/*
 * Builds a DeceasedReminderLogic from a reminder's settings and finds the next burial or death
 * anniversary on or after a date. A first-year burial anniversary wins while fromDate has not
 * passed it. Otherwise the next death anniversary is used.
 */
package il.co.jaldaza.cemeterynavigation.services.anniversary

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.kmp.time.hebrew.HebrewDate
import il.co.jaldaza.kmp.time.hebrew.HebrewYearModifier
import il.co.jaldaza.kmp.time.hebrew.withYear

private val strategy = HebrewYearModifier.Strategy(false, true)


/**
 * A zero frequency skips step(0), which would throw. For example, daysBefore 10 with frequency 3
 * gives 10, 7, 4, then 1 and 0.
 */
fun DeceasedReminder.getLogic() = DeceasedReminderLogic(buildList {
    if (daysFrequency == 0) {
        add(daysBefore)
    } else {
        addAll((daysBefore downTo 2).step(daysFrequency))
    }
    add(1)
    add(0)
})


fun getFirstEventDay(
    deceased: ShortenedDeceased,
    fromDate: LocalDate
): DeceasedEventDay? {
    val burialDate = deceased.burialDate

    if (burialDate != null) {
        val date = HebrewDate.from(burialDate.heb)
            .withYear(strategy)
            .add(1)
            .toLocalDate()

        if (fromDate <= date) {
            return DeceasedEventDay(
                date = date,
                notification = DeceasedReminderNotification(deceased, 0, DeceasedEvent.BurialDay, 1)
            )
        }
    }

    deceased.deceasedDate?.heb?.let { date ->
        val initialDate = HebrewDate.from(date)
        val nextDate = initialDate.withYear(strategy).afterInclusive(fromDate)
        val nextDate2 = nextDate.toLocalDate()
        // yearCount counts the Hebrew years from the death date to this anniversary.
        return DeceasedEventDay(
            date = nextDate2,
            notification = DeceasedReminderNotification(
                deceased,
                inDays = 0,
                DeceasedEvent.DeceasedDay,
                yearCount = nextDate.year - initialDate.year
            )
        )
    }

    // A null result ends the caller's loop over event days.
    return null
}
