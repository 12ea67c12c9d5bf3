/*
 * Models what the continue dialog can offer: a new navigation to a query, or resuming the active
 * one.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.navigationContinueDialog

import il.co.jaldaza.navigation.data.DestinationQuery
import java.io.Serializable

sealed class ContinueSuggestion : Serializable {
    data class ContinueNewNavigation(val query: DestinationQuery) : ContinueSuggestion()
    class ContinueActiveNavigation : ContinueSuggestion()
}
