/*
 * Supplies the map-choosing screen with the maps of the active service region. autoRetryableBy
 * derives the list from regionManager.activeRegionId. FilterListModel.fromRetriable then wraps
 * that retryable list, using each entry's name as its filter text.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.mapChoose

import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.main.FilterListModel
import il.co.jaldaza.kmp.reactive.autoRetryableBy

class MapChooseViewModel : BaseViewModel(), MapChooseUI {
    private val dataRepo: DataRepo = inject(DataRepo)
    private val regionManager: ServiceRegionManager = inject(ServiceRegionManager)

    override val cemeteryGroups: FilterListModel<MapInfo, MapInfo> = FilterListModel.fromRetriable(
        autoRetryableBy(regionManager.activeRegionId) {
            // A null region id and a null result from getMapsInfo both give an empty list rather
            // than a failure.
            if (it == null) {
                listOf()
            } else {
                dataRepo.getMapsInfo(it) ?: listOf()
            }
        }
    ) { arrayOf(it.name) }
}
