package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.data.MapSpotting
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.awaitValue
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.reactive.refCountLiveData
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.metersTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Returns a [LiveData] indicating which map the user is on (the value can be null, which
 * indicates that we don't know what map the user is on).
 * This live-data is active only while it is being observed.
 */
fun getMapOfUserLive(coroutineScope: CoroutineScope = appCoroutineScope): LiveData<MapId?> {
    val locationService: LocationService = inject(LocationService)
    val dataRepo: DataRepo = inject(DataRepo)
    val reports: Reports = inject(Reports)

    val spottingLive = MutableLiveData<MapSpotting?>(null)

    val boundsArrayLive = spottingLive.map { spotting ->
        spotting?.mapsBounds?.map { it.toPair() }?.toTypedArray()
    }

    val userLocationLive = locationService.inaccurateLocation.map { it?.location }

    val userMapId =
        boundsArrayLive.combine(userLocationLive) { areas, userLocation ->
            if (areas == null || userLocation == null) return@combine null
            // When bounds overlap, the first matching map in the spotting's order wins.
            val area = areas.firstOrNull { (_, geoArea) -> geoArea.contains(userLocation) }
            area?.first
        }

    val isActiveLive = MutableLiveData(false)

    val spottingIsValidLive = spottingLive.combine(userLocationLive) { spotting, userLocation ->
        when {
            // With no known location nothing can be loaded, so the spotting counts as valid and
            // the loop keeps waiting instead of fetching.
            userLocation === null -> true
            spotting === null -> false
            else -> spotting.areaContains(userLocation)
        }
    }

    // Once observed and the current spotting does not cover the user, load a spotting;
    // failures are reported and retried after a minute.
    coroutineScope.launch {
        while (true) {
            // Loading starts only while observed; both waits must pass in this order before each
            // attempt.
            isActiveLive.awaitValue { it }
            spottingIsValidLive.awaitValue { !it }

            try {
                val userLocation = userLocationLive.awaitValue { true }

                if (userLocation === null) {
                    spottingLive.value = null
                    // After storing a result, whether null or a spotting, the loop waits for the next attempt.
                    continue
                }

                val spotting = dataRepo.getMapSpotting(userLocation)

                // A spotting that misses the requested location would fail the validity check
                // again at once, so it is treated as a failure and retried after the delay.
                if (!spotting.areaContains(userLocation)) {
                    throw BadMapSpottingException(
                        "getMapSpotting() returned an area that does not contain the requested location $userLocation."
                    )
                }

                spottingLive.value = spotting
                continue
            } catch (e: Throwable) {
                // Cancellation also surfaces as a Throwable here, so an inactive coroutine ends
                // the loop instead of reporting the exception and retrying.
                if (!coroutineContext.isActive) break

                reports.logErrorIfNeeded(e)
                delay(60_000)
            }
        }
    }

    return refCountLiveData<MapId?>(null) { lifetime, next ->
        userMapId.observe(lifetime, next)

        isActiveLive.value = true
        // Clearing the flag makes later attempts wait again until a new observer appears.
        lifetime.doOnLifetimeEnd { isActiveLive.value = false }
    }
}

/**
 * Inclusive: a location exactly on the radius counts as inside.
 */
private fun MapSpotting.areaContains(location: NavLocation): Boolean =
    areaCenter.metersTo(location) <= areaRadius
