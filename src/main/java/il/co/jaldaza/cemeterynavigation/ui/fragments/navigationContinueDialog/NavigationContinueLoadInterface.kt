/*
 * Builds the offer shown by the navigation-continue dialog. If the navigation service is active,
 * it suggests resuming that route and reads its destination from the live destination query.
 * Otherwise it uses the user's stored navigation status. Either way the destination must convert
 * to a concrete place, which the data repo resolves; a failure at any step yields NoSuggestion.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.statuses.userNavigationStatus.UserNavigationStatus
import il.co.jaldaza.navigation.data.toConcretePlaceOrNull

internal suspend fun loadSuggestion(): NavigationContinueLoadFragment.SuggestionResult {
    val userNavigationStatus = inject(UserNavigationStatus)
    val navigationService = inject(NavigationService)
    val dataRepo = inject(DataRepo)
    // A null stored status returns NoSuggestion at once, before any destination lookup.
    val suggestion: ContinueSuggestion = if (navigationService.state.isActive) ContinueSuggestion.ContinueActiveNavigation()
    else ContinueSuggestion.ContinueNewNavigation(
        userNavigationStatus.getNavigationStatus() ?: return NavigationContinueLoadFragment.SuggestionResult.NoSuggestion
    )
    val destinationConcretePlace = when (suggestion) {
        is ContinueSuggestion.ContinueActiveNavigation ->
            navigationService.destinationQueryLive.currentValue()?.destination?.toConcretePlaceOrNull()
        is ContinueSuggestion.ContinueNewNavigation ->
            suggestion.query.destination.toConcretePlaceOrNull()
    } ?: return NavigationContinueLoadFragment.SuggestionResult.NoSuggestion
    // Reached only with a non-null concrete place.
    val destinationPlace = dataRepo.getPlace(destinationConcretePlace)
    return NavigationContinueLoadFragment.SuggestionResult.HasSuggestion(suggestion, destinationPlace)
}
