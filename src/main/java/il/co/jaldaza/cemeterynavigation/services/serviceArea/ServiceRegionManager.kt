/*
 * Keeps the active region in a preferences-backed property and exposes it and its id as observable
 * data. initializeRegion sends the stored region id and the current indication to the remote
 * source, then stores whatever comes back as the new active region.
 */
package il.co.jaldaza.cemeterynavigation.services.serviceArea

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.datasource.RemoteDataSource
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.map

class ServiceRegionManager(
    private val preferencesService: SharedPreferencesService,
    private val remoteDataSource: RemoteDataSource,
    private val regionIndicationService: RegionIndicationService
) {

    /**
     * Backed by the preferences bundle, using DisplayRegion's serializer for stored values.
     */
    private val _activeRegion: Mutable<DisplayRegion?> =
        preferencesService.bundle("ServiceRegionManager").property(
            "activeRegion",
            DisplayRegion.serializer()
        )

    val activeRegion: LiveData<DisplayRegion?> get() = _activeRegion
    /**
     * Derived view that emits null whenever no region is active.
     */
    val activeRegionId: LiveData<RegionId?> = _activeRegion.map { it?.id }

    /**
     * Sets the active region within the application.
     *
     * @param region The DisplayRegion object to be set as the active region.
     */
    fun setActiveRegion(region: DisplayRegion?) {
        _activeRegion.value = region
    }

    suspend fun initializeRegion(): DisplayRegion? {
        val request = RegionAutoRequest(
            selectedRegion = _activeRegion.value?.id,
            indication = regionIndicationService.regionIndication
        )

        val region = remoteDataSource.getRegionAuto(request)
        // A null result clears the stored region rather than keeping the old one.
        setActiveRegion(region)
        return region
    }

    /**
     * Lets the service locator find this manager by its companion key.
     */
    companion object: ServiceLocator.Key<ServiceRegionManager>
}
