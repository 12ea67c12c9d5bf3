/*
 * Supplies LoadFragment with a suspend load that yields either NoSuggestion or a HasSuggestion
 * pairing a ContinueSuggestion with a PlaceUnion, computed by loadSuggestion.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog

import il.co.jaldaza.cemeterynavigation.data.PlaceUnion
import il.co.jaldaza.cemeterynavigation.ui.screens.LoadFragment

class NavigationContinueLoadFragment : LoadFragment<NavigationContinueLoadFragment.SuggestionResult>() {

    sealed class SuggestionResult {
        object NoSuggestion : SuggestionResult()
        class HasSuggestion(val suggestion: ContinueSuggestion, val place: PlaceUnion) : SuggestionResult()
    }

    override suspend fun load(): SuggestionResult = loadSuggestion()
}
