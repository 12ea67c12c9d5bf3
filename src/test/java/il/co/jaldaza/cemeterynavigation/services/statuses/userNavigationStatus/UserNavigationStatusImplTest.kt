/*
 * Checks that UserNavigationStatusImpl keeps the last query from the navigating live value after
 * it goes back to null, and forgets it only when cleared.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus

import android.os.Looper
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl.ImMemorySharedPreferencesService
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.hours
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.TravelMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The continue-navigation dialog offers what this status kept of the last navigation. */
@RunWith(RobolectricTestRunner::class)
class UserNavigationStatusImplTest {
    @Test
    fun theLastNavigatedQueryOutlivesTheNavigationUntilCleared() {
        val navigating = MutableLiveData<DestinationQuery?>(null)
        // The status observes this live value; Settings also takes a 24-hour duration. Its
        // preferences are in memory.
        val status = UserNavigationStatusImpl(
            UserNavigationStatusImpl.Settings(navigating, 24.hours),
            ImMemorySharedPreferencesService(Clock.systemDefaultZone()),
        )
        val query = DestinationQuery(MapId(7), TravelMode.Walk, IdPlaceReference("deceased", "5"))
        // The looper is idled so the status has taken in the initial null before the first check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(status.getNavigationStatus())

        // The query is set and then cleared before the looper runs. The status still reports the
        // query afterwards, so a later null does not erase the last non-null query.
        navigating.value = query
        navigating.value = null
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(query, status.getNavigationStatus())

        // Clearing takes effect at once, with no looper turn needed.
        status.clearNavigationStatus()
        assertNull(status.getNavigationStatus())
    }
}
