/*
 * Contract for the map-choosing screen: a filterable, retryable list of MapInfo entries.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.mapChoose

import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.ui.patterns.FilterListRetriable

interface MapChooseUI {
    val cemeteryGroups: FilterListRetriable<MapInfo>
}
