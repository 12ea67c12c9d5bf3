/*
 * Builds a function that gives a navigation sub-UI's live interaction panel, and a constant null
 * for any other sub-UI.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.orConst

internal fun RoutesVM2InteractionPanel(): (RoutesUI.SubUI) -> LiveData<RoutesInteractionPanel?> {
    return { subUI: RoutesUI.SubUI ->
        val vm = subUI as? RoutesNavigationVM
        vm?.interactionPanel.orConst(null)
    }
}
