/*
 * Shows the external-navigation explanation whenever the current route sub-UI asks for it.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.routes3

import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesRouteUI
import il.co.jaldaza.kmp.reactive.asFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun RoutesFragment.observeSubUI() {
	// collectLatest cancels the inner collection when subUI changes, so requests from a replaced
	// or non-route sub-UI are dropped.
	vm.subUI.asFlow().collectLatest { subUI ->
		if (subUI is RoutesRouteUI) {
			subUI.onOpenExternalNavigationExplanation.asFlow().collectLatest {
				showExternalNavigationExplanation(subUI)
			}
		}
	}
}
