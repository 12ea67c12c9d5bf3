/*
 * Loads the main regions with automatic retry, shows their fetch state to the UI, and signals when
 * the chooser should close. Choosing a region finds its main region in the loaded list to get an
 * icon. It then makes the chosen region active and asks for a plain close. If the list holds a
 * single region with no subregions, the close signal carries that region's name so a message can
 * be shown first.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.regionChoose

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Refreshable
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.mobile.utils.fetch.Fetch

internal class RegionChooseVM : BaseViewModel() {
    internal sealed class CloseInfo {
        object JustClose : CloseInfo()
        data class CloseAfterSingleRegionMessage(val regionName: String) : CloseInfo()
    }

    private val dataRepo: DataRepo = inject(DataRepo)
    private val regionManager: ServiceRegionManager = inject(ServiceRegionManager)

    private val retryable: Refreshable<List<Region.MainRegion>> =
        autoRetryable {
            dataRepo.getRegions()
                .also {
                    // A single region without subregions leaves nothing to choose
                    if (it.size == 1 && it[0].subregions.isEmpty())
                        _shouldClose.value =
                            CloseInfo.CloseAfterSingleRegionMessage(it[0].name)
                }
        }

    val regions: LiveData<Fetch<List<Region.MainRegion>>> = retryable.state

    private val _shouldClose = MutableLiveData<CloseInfo?>(null)
    val shouldClose: LiveData<CloseInfo?> get() = _shouldClose

    fun selectRegion(region: Region) {
        val regionId = region.id
        // Null until a fetch has produced a result; mainRegion is then null and the region is set
        // with no icon.
        val regionList = regions.currentValue().result
        // The first match wins: either the main region itself has the id or one of its subregions
        // does, so a subregion takes its parent's icon.
        val mainRegion = regionList?.find {
            it.id == regionId || it.subregions.any { subRegion -> subRegion.id == regionId }
        }

        regionManager.setActiveRegion(DisplayRegion(region.id, region.name, mainRegion?.iconUrl))
        _shouldClose.value = CloseInfo.JustClose
    }

    fun retryLoad() {
        retryable.retry()
    }
}
