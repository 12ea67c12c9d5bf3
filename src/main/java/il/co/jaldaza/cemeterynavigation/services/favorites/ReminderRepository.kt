/*
 * Contract for the reminder state of favorites, which is read as a live list or as a one-time list
 * and updated per deceased id.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.time.LocalDateTime

interface ReminderRepository {
    /**
     * Ties a Favorite to the time it was last notified.
     */
    data class ReminderState(
        val favorite: Favorite,
        val lastNotifiedTime: LocalDateTime,
    )

    /**
     * Non-suspending, unlike getReminders.
     */
    fun getRemindersLive(): LiveData<List<ReminderState>>

    suspend fun getReminders(): List<ReminderState>

    /**
     * Records the notification time for the given deceased id.
     */
    suspend fun setLastNotifiedTime(id: DeceasedId, localDateTime: LocalDateTime)


    companion object : ServiceLocator.Key<ReminderRepository>
}
