/*
 * Keeps the remembered parking spot in a property backed by shared preferences. Each parking event
 * stores a new ParkingMemory, and arriving at the parking destination clears it to null. The
 * secondary constructor builds both event streams from the navigation service, so the primary one
 * can be driven by any observables.
 */
package il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus

import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.Lifetime
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.filter
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.kmp.time.Clock
import il.co.jaldaza.kmp.time.hours
import il.co.jaldaza.navigation.data.visitOrNull

class ParkingLocationStatusImpl(
    clock: Clock,
    onParking: Observable<ParkingMemory>,
    onArrivalToParking: Observable<*>,
    preferencesService: SharedPreferencesService
) : ParkingLocationStatus {
    constructor(
        clock: Clock,
        navigationService: NavigationService,
        preferencesService: SharedPreferencesService
    ) : this(
        clock,
        navigationService.onParking.map { val accuracyLocation = this
            ParkingMemory(
                accuracyLocation.location,
                navigationService.state.activeState?.navMapId ?: return@map throw IllegalStateException("expected mapId on the navigation service during onParking event.")
            )
        },
        navigationService.onArrival.filter { this.visitOrNull(ifLocation = { it.label }) == parkingLabel },
        preferencesService
    )

    /**
     * Stored under bundle "status-parking-location" and key "parkingMemory", with a four-hour
     * duration passed to timeoutProperty.
     */
    private val mutableParkingMemoryLive = preferencesService
            .bundle("status-parking-location")
            .timeoutProperty<ParkingMemory>(
                "parkingMemory",
                serializer = ParkingMemory.serializer(),
                duration = 4.hours)

    override val parkingMemory get() = mutableParkingMemoryLive.value
    override val parkingMemoryLive: LiveData<ParkingMemory?> get() = mutableParkingMemoryLive

    init {
        onParking.subscribe(Lifetime.forever) { parkingMemory -> this.mutableParkingMemoryLive.value = parkingMemory }
        // Both subscriptions use Lifetime.forever, so the most recent event decides whether a
        // memory is held.
        onArrivalToParking.subscribe(Lifetime.forever) { this.mutableParkingMemoryLive.value = null }
    }
}
