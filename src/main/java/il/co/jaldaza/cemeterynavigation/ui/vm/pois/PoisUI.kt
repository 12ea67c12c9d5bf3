/*
 * Interface for a points-of-interest screen: init loads a category by id, and observers read that
 * category, its points with distances, and the cemetery groups with one selectable group.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.pois

import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Retryable

interface PoisUI {
    val initialization: Retryable<*>

    fun init(poiCategoryId: PoiCategoryId)

    val poiCategory: LiveData<PoiCategory?>

    val pois: Retryable<List<DistantPoi>?>

    val selectedCemeteryGroup: LiveData<MapInfo?>

    val cemeteryGroups: LiveData<List<MapInfo>>

    fun selectCemeteryGroup(cemeteryGroup: MapInfo?)

    /**
     * Pairs a Poi with its distance in meters, where the distance may be null.
     */
    data class DistantPoi(
        val poi: Poi,
        val distanceMeters: Int?
    )
}
