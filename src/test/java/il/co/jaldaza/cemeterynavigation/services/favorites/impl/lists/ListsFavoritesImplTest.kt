/*
 * Checks that the list-backed favorites store keeps the reminder given to setFavoriteWithReminder,
 * reading it back by deceased id through both getFavorite and getIdFavorite.
 */
package il.co.jaldaza.cemeterynavigation.services.favorites.impl.lists

import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.services.favorites.impl.sqlite.testDeceased
import il.co.jaldaza.kmp.reactive.onMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListsFavoritesImplTest {

    @Test
    fun aFavoriteSetWithAReminderKeepsIt() = onMain {
        val store = ListsFavoritesImpl()
        val deceased = testDeceased("a")
        val reminder = DeceasedReminder(daysBefore = 7, daysFrequency = 2)
        store.setFavoriteWithReminder(deceased, reminder, null)
        // currentValue reads the latest value immediately, so the reminder must already be stored
        // when setFavoriteWithReminder returns.
        assertEquals(reminder, store.getFavorite(deceased.id).currentValue()?.reminder)
        assertEquals(reminder, store.getIdFavorite(deceased.id).currentValue()?.reminder)
    }
}
