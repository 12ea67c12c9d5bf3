/*
 * Describes each main-screen tab as data: its routing section, menu item id, the view-model list
 * it shows, an optional empty-message string, a row builder, whether the filter field is shown,
 * and how items are identified. getListStuff returns the History, Favorites and Funerals entries
 * in that order.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.main

import il.co.jaldaza.cemeterynavigation.R
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.services.routing.MainRouting
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable
import il.co.jaldaza.cemeterynavigation.ui.views.DeceasedListitemVH
import il.co.jaldaza.cemeterynavigation.ui.views.FuneralVH
import il.co.jaldaza.cemeterynavigation.ui.vm.main.DeceasedWithReminder
import il.co.jaldaza.cemeterynavigation.ui.vm.main.MainViewModel
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.ItemComponentCreator
import il.co.jaldaza.cemeterynavigation.utils.viewcomponent.forItem

/**
 * Row builders take Any, so each provider casts items to the type its list holds. A mismatch
 * raises ClassCastException when a row is shown.
 */
class MainListStuff<T>(
    val section: MainRouting.Section,
    val itemId: Int,
    val retriable: (MainViewModel) -> FilterListRetriable<out T>,
    val emptyText: Int? = null,
    val viewHolderProvider: (MainViewModel) -> ItemComponentCreator<Any>,
    val isFilterVisible: Boolean = true,
    val uniqueId: ((Any) -> Any)?,
)

/**
 * Favorites alone hides the filter. History passes uniqueId null. Funerals leaves emptyText null.
 */
fun getListStuff(): List<MainListStuff<*>> = listOf(
    MainListStuff(
        MainRouting.Section.History,
        R.id.navigation_history,
        MainViewModel::history,
        R.string.no_deceased_history,
        { vm ->
            DeceasedListitemVH.forItem(DeceasedListitemVH::class.java) { item ->
                show(item as ShortenedDeceased) { vm.startRemoveHistory(item) }
            }
        },
        uniqueId = null
    ),
    MainListStuff<Any>(
        MainRouting.Section.Favorites,
        R.id.navigation_favorites,
        MainViewModel::favorites,
        R.string.no_favorites,
        { vm ->
            DeceasedListitemVH.forItem(DeceasedListitemVH::class.java) { item ->
                item as DeceasedWithReminder
                // Favorites rows show the wrapped deceased, but removal receives the whole
                // DeceasedWithReminder.
                show(item.deceased) { vm.startRemoveFavorite(item) }
                // hasReminder is passed to setNotificationEnabled for each row.
                setNotificationEnabled(item.hasReminder)
            }
        },
        false,
        uniqueId = { (it as DeceasedWithReminder).deceased.id }
    ),
    MainListStuff<Any>(
        MainRouting.Section.Funerals,
        R.id.navigation_funerals,
        MainViewModel::funerals,
        viewHolderProvider = { vm -> FuneralVH.forItem(FuneralVH::class.java) { item -> showFuneral(item as ShortenedDeceased) } },
        uniqueId = { (it as ShortenedDeceased).id }
    )
)
