/*
 * Declares the contract a deceased-details screen binds to. The screen observes the deceased
 * record, favorite, reminder, user and navigation-command state through live values, and listens
 * for one-shot events that open the service dialog or memorial page. Loading goes through the
 * retryable initialization, which reports whether the record was found. The screen changes state
 * only through the favorite and reminder setters and the open and share actions.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails

import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.services.favorites.DeceasedReminder
import il.co.jaldaza.cemeterynavigation.ui.vm.UINavCommand
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.Subject

interface DeceasedDetailsUI {
    val commandsLive: LiveData<List<UINavCommand>>

    val deceasedLive: LiveData<ShortenedDeceased?>
    val onShouldOpenServiceDialog: Observable<String>
    val onShouldOpenMemorialPage: Observable<List<Any?>>

    val initialization: Retryable<InitResult>

    val isFavoriteLive: LiveData<Boolean>

    val messageClearFavoriteAreYouSure: Subject<Unit>

    val reminderLive: LiveData<DeceasedReminder?>

    val userLive: LiveData<user?>

    fun setReminder(reminder: DeceasedReminder?, uid: String?)
    /**
     * Takes an explicit userConfirmed flag next to the are-you-sure subject.
     */
    fun setFavorite(isFavorite: Boolean, userConfirmed: Boolean, uid: String?)

    fun sharePlace()
    fun openMemorialPage()
    fun openServices()
    fun openPrayers()
    fun openDeceasedReport()

    /**
     * Result of the initialization retryable: Found or NotFound.
     */
    enum class InitResult { Found, NotFound }
}
