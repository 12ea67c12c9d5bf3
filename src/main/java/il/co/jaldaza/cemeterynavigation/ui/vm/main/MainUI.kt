/*
 * Declares what the main screen's view model exposes to its UI: observable lists of POI
 * categories, funerals, history and favorites, a retryable initialization, the active region and
 * navigation commands. Removing history and favorite entries is split into start and finally
 * calls, and each start call has a matching observable.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.vm.UINavCommand
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Retryable

interface MainUI {

    /**
     * Being sealed, a when over it can be exhaustive without an else branch; ShowServicesSlides is
     * its only case.
     */
    sealed class OpenAction {
        object ShowServicesSlides : OpenAction()
    }

    val poiCategories: LiveData<List<PoiCategory>>

    val deceasedOpenUI: DeceasedOpenUI

    val funerals: FilterListRetriable<ShortenedDeceased>

    val initialization: Retryable<*>

    val history: FilterListRetriable<ShortenedDeceased>

    fun finallyRemoveHistory(deceased: ShortenedDeceased)

    fun finallyRemoveFavorite(deceased: DeceasedWithReminder, uid: String?)

    /**
     * Nullable, so callers must handle the case of no pending action.
     */
    val openAction: OpenAction?

    fun notifyServicesSlidesIntroduced() = notifyServicesSlidesIntroduced(false)

    /**
     * The parameterless overload above forwards false here.
     */
    fun notifyServicesSlidesIntroduced(cancelled: Boolean)

    val onStartRemoveHistory: Observable<ShortenedDeceased>

    fun startRemoveHistory(deceased: ShortenedDeceased)

    val onStartRemoveFavorite: Observable<DeceasedWithReminder>

    fun startRemoveFavorite(deceased: DeceasedWithReminder)


    val favorites: FilterListRetriable<DeceasedWithReminder>

    val activeRegion: LiveData<DisplayRegion?>

    val navigateCommands: LiveData<List<UINavCommand>>

}
