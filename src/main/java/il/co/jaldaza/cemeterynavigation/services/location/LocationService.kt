/*
 * Defines the contract for location providers: an observable position, user bearing, area checks
 * and a permission request that may throw. Most members have default bodies built on location or
 * userBearing. An implementer must supply only location, userBearing, the generic area check and
 * the permission request. The companion object is the key for looking the service up in
 * ServiceLocator.
 */
package il.co.jaldaza.cemeterynavigation.services.location

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.map

interface LocationService {
    val location: LiveData<SignalLocation?>

    val inaccurateLocation: LiveData<SignalLocation?>
        get() = location

    val navigationLocation: LiveData<SignalLocation?>
        get() = location

    val userBearing: LiveData<Double>

    /**
     * Wraps userBearing in a UserBearingGetter that reads its current value on demand and forwards
     * its change signal; currentPayload stays null.
     */
    fun getUserBearingGetter(): UserBearingGetter {
        return object : UserBearingGetter {
            override fun currentBearing(): Double {
                return userBearing.currentValue().toDouble()
            }

            override val onChange: Observable<*>
                get() = userBearing.onChange
        }
    }

    fun locationInArea(area: GeoArea): LiveData<SignalLocation?> {
        // Emits null both when no location is known and when it lies outside area, so observers
        // cannot tell these cases apart.
        return location.map { if (it == null || !area.contains(it.location)) null else it }
    }

    fun <T> userInAreaInaccurate(defaultValue: T, geoAreas: Map<out T, GeoArea>): LiveData<T?>
    /**
     * Boolean form: maps geoArea to true and uses false as the fallback.
     */
    fun userInAreaInaccurate(geoArea: GeoArea): LiveData<Boolean?> =
        userInAreaInaccurate(false, mapOf(true to geoArea))

    /**
     * Exposes the custom-location capability through a type check, so callers need no cast.
     */
    val customLocationSupport: CustomLocationSupport?
        get() = if (this is CustomLocationSupport) this else null

    suspend fun requestLocationPermissionsOrThrow()

    companion object : ServiceLocator.Key<LocationService>

    interface UserBearingGetter {
        fun currentBearing(): Double

        fun currentPayload(): Any? = null

        val onChange: Observable<*>
    }
}
