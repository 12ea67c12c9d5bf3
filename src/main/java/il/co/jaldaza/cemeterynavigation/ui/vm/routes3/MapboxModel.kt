/*
 * Fetches the map metadata URL, reports map loading errors and holds the current map bounds for
 * other models to observe. URL requests run in the given coroutine scope and answer through
 * callbacks instead of a return value.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.routes3

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.JaldazaMapboxBounds
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.navigation.data.LatLng
import il.co.jaldaza.navigation.data.MapId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MapboxModel(private val coroutineScope: CoroutineScope) {
    private val dataRepo: DataRepo = inject(DataRepo)
    private val reports: Reports = inject(Reports)

    /**
     * Only a Throwable from the fetch itself reaches onFailure; one thrown by onSuccess is not
     * caught here.
     */
    fun getMapUrl(mapId: MapId, onSuccess: (String) -> Unit, onFailure: (Throwable) -> Unit) {
        coroutineScope.launch {
            runCatching { dataRepo.getJaldazaMapboxMetaUrl(mapId) }
                .onSuccess(onSuccess)
                .onFailure(onFailure)
        }
    }

    fun logMapLoadingError(error: Throwable) {
        // The event carries the error's toString text, not its stack trace.
        reports.event("map_error_loading", "error" to error.toString())
    }

    /**
     * Has three states: null means no bounds, EmptyBounds is the zero-size box, and any other
     * value comes from setMapBounds.
     */
    private val _mapBounds = MutableLiveData<JaldazaMapboxBounds?>(null)
    val mapBounds: LiveData<JaldazaMapboxBounds?> get() = _mapBounds

    /**
     * Argument order is southwest then northeast, matching the JaldazaMapboxBounds constructor.
     */
    fun setMapBounds(sw: LatLng, ne: LatLng) {
        _mapBounds.value = JaldazaMapboxBounds(sw.toNavLocation(), ne.toNavLocation())
    }

    fun setMapBoundsEmpty() {
        _mapBounds.value = EmptyBounds
    }

    fun setMapBoundsNone() {
        _mapBounds.value = null
    }
}
