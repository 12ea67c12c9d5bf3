/*
 * Holds the editable reminder settings for one deceased record. init copies a starting reminder
 * into two observable counters and looks up the first event from today, returning false when none
 * is found. The UI edits daysBefore and daysFrequency, and resultReminder merges them back onto
 * the starting reminder. init must run before ref, eventDetails or resultReminder are read,
 * because all three rely on lateinit fields.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.placeDetails

import il.co.jaldaza.cemeterynavigation.data.Deceased
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.services.anniversary.DeceasedEvent
import il.co.jaldaza.cemeterynavigation.services.anniversary.getFirstEventDay
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.time.LocalDate

internal class ReminderViewModel : BaseViewModel() {

    lateinit var ref: DeceasedId
        private set
    lateinit var eventDetails: EventDetails

    private lateinit var defaultReminder: DeceasedReminder

    val daysBefore: Mutable<Int> = MutableLiveData(0)
    val daysFrequency: Mutable<Int> = MutableLiveData(0)

    /**
     * Without a stored reminder, the defaults are 20 days before with a frequency of 3.
     */
    fun init(deceased: Deceased) = init(deceased, DeceasedReminder(daysBefore = 20, daysFrequency = 3))

    fun init(deceased: Deceased, reminder: DeceasedReminder): Boolean {
        defaultReminder = reminder
        this.ref = deceased.id

        daysBefore.value = reminder.daysBefore
        daysFrequency.value = reminder.daysFrequency

        val firstEvent = getFirstEventDay(deceased, LocalDate.now())
        // On the false path, ref, the counters and defaultReminder are already set but
        // eventDetails stays uninitialized, so reading it then throws.
        eventDetails = EventDetails(
            deceased = deceased,
            nextEvent = firstEvent?.notification?.event ?: return false,
            nextEventYearCount = firstEvent.notification.yearCount,
            nextEventDate = firstEvent.date
        )
        return true
    }

    /**
     * Starting from defaultReminder keeps any other fields of the given reminder, and only the two
     * edited counters are replaced.
     */
    fun resultReminder() = defaultReminder.copy(
        daysBefore = daysBefore.value,
        daysFrequency = daysFrequency.value
    )

    class EventDetails(
        val deceased: Deceased,
        val nextEvent: DeceasedEvent,
        val nextEventYearCount: Int,
        val nextEventDate: LocalDate
    )
}
