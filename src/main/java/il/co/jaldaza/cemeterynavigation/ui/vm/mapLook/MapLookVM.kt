/*
 * Gives the title and map URL of the single map chosen through init. init stores the id in the
 * mapId live data. mapInfo is derived from that value by autoRetryableBy, which reads the map's
 * name and Mapbox metadata URL from DataRepo.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.mapLook

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.navigation.data.MapId

class MapLookVM: BaseViewModel(), MapLookUI{
    private val dataRepo: DataRepo = inject(DataRepo)
    private val mapId: Mutable<MapId?> = MutableLiveData<MapId?>(null)
    override val mapInfo: Retryable<MapLookUI.MapInfo> = autoRetryableBy(mapId) {
        // The id stays null until init runs, so this check throws with the given message instead
        // of querying DataRepo.
        checkNotNull(it) { "mapId has not been initialized" }
        MapLookUI.MapInfo(
            dataRepo.getMapInfo(it).name,
            dataRepo.getJaldazaMapboxMetaUrl(it)
        )
    }

    override fun init(mapId: MapId) {
        this.mapId.value = mapId
    }
}
