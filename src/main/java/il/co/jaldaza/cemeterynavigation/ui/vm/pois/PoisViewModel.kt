/*
 * Backs a screen that lists the points of interest of one category inside a chosen cemetery group,
 * with each one's distance from the user. init stores the category id and retries initialization,
 * which reruns whenever the active region changes. It loads the category and the region's groups,
 * then picks a default group. Each selection, whether the default or one made through
 * selectCemeteryGroup, drives the pois retryable. That retryable fetches the group's POIs and,
 * when the user stands inside the group's bounds, adds distances and sorts by them. The selected
 * group id is kept in preferences for thirty minutes.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.pois

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.MapInfo
import il.co.jaldaza.cemeterynavigation.data.PoiCategory
import il.co.jaldaza.cemeterynavigation.data.PoiCategoryId
import il.co.jaldaza.cemeterynavigation.data.PoiQuery
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.serviceArea.ServiceRegionManager
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.ui.lateinitSingle
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.cemeterynavigation.ui.vm.pois.PoisUI.DistantPoi
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.Retryable
import il.co.jaldaza.kmp.reactive.autoRetryableBy
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.getValue
import il.co.jaldaza.kmp.reactive.setValue
import il.co.jaldaza.kmp.reactive.typedValue
import il.co.jaldaza.kmp.time.minutes
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.metersTo

import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsLast
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.serializer

public class PoisViewModel : BaseViewModel(), PoisUI {
    private val sharedPreferences = inject(SharedPreferencesService)
        .bundle("screen-pois")
    private val dataRepo = inject(DataRepo)
    private val locationService = inject(LocationService)
    private val regionManager = inject(ServiceRegionManager)

    /**
     * The saved id expires after thirty minutes; while it is present it takes precedence over the
     * user's current map when the default group is chosen.
     */
    private var savedSelectedCemeteryGroupId: Long? by sharedPreferences.timeoutProperty(
        "savedSelectedCemeteryGroupId",
        Long.serializer(),
        30.minutes
    )

    private val _cemeteryGroups = MutableLiveData(listOf<MapInfo>())
    private var poiCategoryId by lateinitSingle<PoiCategoryId>()
    private val _poiCategory = MutableLiveData<PoiCategory?>(null)
    override val poiCategory: LiveData<PoiCategory?> = _poiCategory
    /**
     * The lambda writes each selection's id into the saved preference; a null selection stores
     * null.
     */
    private val _selectedCemeteryGroup = MutableLiveData<MapInfo?>(null, {
        savedSelectedCemeteryGroupId = it?.mapId?.idValue
    }, true)

    /**
     * Reads poiCategoryId, so it relies on init having set it. With no active region the group
     * list is empty, and the default selection then resolves to null.
     */
    private val _initialization = autoRetryableBy(regionManager.activeRegionId) { regionId ->
        _poiCategory.typedValue = dataRepo.getEntityOrNull(poiCategoryId) as PoiCategory
        val cemeteryGroups = regionId?.let { dataRepo.getMapsInfo(regionId) }
        _cemeteryGroups.typedValue = cemeteryGroups ?: emptyList()
        _selectedCemeteryGroup.typedValue = getDefaultCemeteryGroup(cemeteryGroups ?: emptyList())
    }

    /**
     * A null selection yields a null list. A distance stays null when the user's location is
     * unknown or falls outside the group's bounds.
     */
    private val _pois = autoRetryableBy<MapInfo?, List<DistantPoi>?>(_selectedCemeteryGroup) { target ->
        val pois = target?.let {
            dataRepo.getPois(
                PoiQuery(poiCategoryId, target.mapId)
            )
        }
        val location = target?.let { userLocationInMap(target) }
        pois?.map { poi -> DistantPoi(poi, location?.let { poi.location.metersTo(it).roundToInt() }) }
            ?.let { distantPois ->
                if (location != null) {
                    // For example, distances 120 and 45 come out ordered 45, 120; any null
                    // distance would be placed last.
                    distantPois.sortedWith(nullsLast(compareBy<DistantPoi> { it.distanceMeters }))
                } else {
                    distantPois
                }
            }
    }

    override fun init(poiCategoryId: PoiCategoryId) {
        this.poiCategoryId = poiCategoryId
        _initialization.retry()
    }

    // Gives the action one second; a timeout or any failure yields null.
    private suspend fun <T> shortTryOrNull(action: suspend CoroutineScope.() -> T): T? = try {
        withTimeout(1_000, action)
    } catch (t: Throwable) {
        null
    }

    /**
     * Both this block and locationOfUser have a one-second limit, so a slow location fix or map
     * lookup yields null.
     */
    private suspend fun mapOfUser(): MapId? = shortTryOrNull {
        locationOfUser()?.location?.let { dataRepo.getMapIdOfLocation(it) }
    }

    private suspend fun locationOfUser(): SignalLocation? = shortTryOrNull {
        locationService.location.awaitValue { it != null }
    }

    /**
     * The bounds query and the location lookup run concurrently. The location is returned only
     * when both are available and the bounds contain it.
     */
    private suspend fun userLocationInMap(map: MapInfo): NavLocation? = coroutineScope {
        val rectangleBoundsAsync = async {
            dataRepo.getInsideBoundsOfMap(map.mapId)
        }
        val locationAsync = async {
            locationOfUser()?.location
        }
        val location = locationAsync.await()
        val bounds = rectangleBoundsAsync.await()
        location.takeIf { bounds != null && location != null && bounds.contains(location) }
    }

    /**
     * Returns null when location permission is refused, without consulting the saved id. Otherwise
     * the saved id is tried first, then the map holding the user's position. The id must match a
     * group in the given list, or the result is null.
     */
    private suspend fun getDefaultCemeteryGroup(
        cemeteryGroups: List<MapInfo>
    ): MapInfo? {
        try {
            locationService.requestLocationPermissionsOrThrow()
        } catch (t: Throwable) {
            return null
        }
        val cemeteryGroupId = savedSelectedCemeteryGroupId
            ?.let { MapId(it) } ?: mapOfUser()
        return cemeteryGroupId?.let { cemeteryGroups.find { it.mapId == cemeteryGroupId } }
    }

    override val cemeteryGroups: LiveData<List<MapInfo>> get() = _cemeteryGroups
    override val selectedCemeteryGroup: LiveData<MapInfo?> get() = _selectedCemeteryGroup
    override val initialization: Retryable<Unit> get() = _initialization
    override val pois: Retryable<List<DistantPoi>?> = _pois

    override fun selectCemeteryGroup(cemeteryGroup: MapInfo?) {
        _selectedCemeteryGroup.typedValue = cemeteryGroup
    }
}
