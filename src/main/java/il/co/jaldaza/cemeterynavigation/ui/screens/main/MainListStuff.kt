package il.co.jaldaza.cemeterynavigation.ui.screens.main

import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.vm.main.MainViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemComponentCreator

/**
 * Per-section setup for a main list; the view model is passed in later since it is not yet
 * available when this is built.
 */
class MainListStuff<T>(
    val section: MainRouting.Section,
    val itemId: Int,
    val retriable: (MainViewModel) -> FilterListRetriable<T>,
    val emptyText: Int? = null,
    val itemHolderCreator: (MainViewModel) -> ItemComponentCreator<Any>,
    val isFilterVisible: Boolean = true,
    val getId: (Any) -> Any,
)
