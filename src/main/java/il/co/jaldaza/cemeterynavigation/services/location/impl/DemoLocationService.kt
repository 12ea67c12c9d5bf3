/*
 * Combines a simulated location with real bearing data. On construction it launches a loop that
 * publishes a fixed route of points into _locationUpdates, one point every frequencyMillis, and
 * starts again from the first point at the end. Bearing is taken directly from the wrapped
 * platformLocationService. A call to setCustomLocation writes the location and sets
 * customLocationSet, which ends the loop for good. From then on, location changes only through
 * further setCustomLocation calls.
 */
package il.co.jaldaza.cemeterynavigation.services.location.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.location.CustomLocationSupport
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.MutableLiveData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Service that provides both a demo location and real bearing data from the platform location service
 */
class DemoLocationService(
    private val frequencyMillis: Long = 2_000L,
    /** The real location service used to get actual device bearing data */
    private val platformLocationService: LocationService
) : NoOpLocationService(), CustomLocationSupport {
    /**
     * Set only by setCustomLocation and never cleared, so the demo loop cannot restart once a
     * custom location arrives.
     */
    private var customLocationSet = false

    // Use the bearing from the real platform location service
    override val userBearing: LiveData<Double> = platformLocationService.userBearing

    /**
     * Delegates to the mutable backing property so readers get the read-only type. The reference
     * is read when location is accessed, not at this line, so declaring _locationUpdates below it
     * works.
     */
    override val location: LiveData<SignalLocation?> by ::_locationUpdates
    /**
     * Observers see this starting point at 0,0 until the loop publishes its first point or a
     * custom location is set.
     */
    private val _locationUpdates = MutableLiveData(
        SignalLocation(
            0.0, 0.0,
            speedKmh = 4.321,
        )
    )

    /**
     * Launched on appCoroutineScope at construction, so the route starts without any call from
     * outside. Nothing in this class keeps the job, and the loop ends only through
     * customLocationSet or the scope.
     */
    init {
        appCoroutineScope.launch {
            updateLocationsWithLoop()
        }
    }

    /**
     * Later calls overwrite the location again, because the flag only controls the loop and never
     * blocks this setter.
     */
    override fun setCustomLocation(location: SignalLocation) {
        _locationUpdates.value = location
        customLocationSet = true
    }

    /**
     * Loop through a set of locations to mimic into real usage
     */
    private suspend fun updateLocationsWithLoop() {
        // A zero or negative frequency skips the loop entirely, so the starting point stays until
        // a custom location is set.
        if (frequencyMillis <= 0) return
        // Points are published in array order and the route restarts from the first point after
        // the last one.
        val locations = arrayOf(
            SignalLocation(
                32.788796, 35.030625,
                speedKmh = 6.0
            ),
            SignalLocation(
                32.788857, 35.030809,
                speedKmh = 7.0
            ),
            SignalLocation(
                32.788901, 35.030922,
                speedKmh = 8.0
            ),
            SignalLocation(
                32.788953, 35.030936,
                speedKmh = 9.0
            ),
            SignalLocation(
                32.789433, 35.030788,
                speedKmh = 7.0
            ),
            SignalLocation(
                32.789470, 35.030749,
                speedKmh = 5.0
            ),
            SignalLocation(
                32.789440, 35.030640,
                speedKmh = 5.0
            ),
            SignalLocation(
                32.789123, 35.029455,
                speedKmh = 6.0
            ),
            SignalLocation(
                32.789109, 35.029389,
                speedKmh = 5.0
            ),
            SignalLocation(
                32.789031, 35.029351,
                speedKmh = 5.0
            ),
            SignalLocation(
                32.788987, 35.029375,
                speedKmh = 5.0
            ),
            SignalLocation(
                32.788914, 35.029464,
                speedKmh = 6.0
            ),
            SignalLocation(
                32.78869961105867, 35.02973556518555,
                speedKmh = 3.0
            ),
            SignalLocation(
                32.788580, 35.029892,
                speedKmh = 7.0
            ),
            SignalLocation(
                32.788574, 35.029971,
                speedKmh = 6.0
            ),
            SignalLocation(
                32.788624, 35.030080,
                speedKmh = 6.0
            ),
            SignalLocation(
                32.788680, 35.030266,
                speedKmh = 6.0
            ),
            SignalLocation(
                32.788726, 35.030410,
                speedKmh = 6.0
            ),
        )
        // Both flag checks are needed. The inner check stops partway through a route, and the
        // outer check stops before a new pass begins.
        while (true) {
            if (customLocationSet) break

            for (loc in locations) {
                // This check runs again after each delay, so a custom location set during a wait
                // is not overwritten by the next point.
                if (customLocationSet) break
                _locationUpdates.value = loc
                // Each point is held for frequencyMillis. For example, the 18 points at the 2_000
                // ms default make one pass take 36 seconds.
                delay(frequencyMillis)
            }
        }
    }
}
