/*
 * Implements LocationService on Android. It exposes a precise and a low-power location stream and
 * a stabilized compass bearing, and it derives area-membership streams from the low-power stream.
 */
package il.co.jaldaza.cemeterynavigation.android.location

import android.content.Context

import il.co.jaldaza.cemeterynavigation.data.GeoArea
import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.reports.Reports
import il.co.jaldaza.cemeterynavigation.ui.LocationPermissionsRequester
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

class LocationServiceImpl(
    private val context: Context,
    private val reports: Reports,
) : LocationService {

    override val location: LiveData<SignalLocation?> =
        LocationLiveData(context, preciseLocationRequest(), "location", reports = reports)

    override val inaccurateLocation: LiveData<SignalLocation?> =
        LocationLiveData(
            context,
            inaccurateLocationRequest(),
            "inaccurateLocation",
            reports = reports,
        )

    override val userBearing: LiveData<Double> = TelegramCompassLiveData(
        context,
        stabilizerComputer(tolerance = 7.5f),
    )

    override fun userInAreaInaccurate(geoArea: GeoArea): LiveData<Boolean?> {
        // Emits null, not false, while no location is known.
        return inaccurateLocation.map { it?.let { it.location in geoArea } }
    }

    /**
     * Entries are tested in the map's iteration order, so when areas overlap the first matching
     * key wins. A null result means there is no location or no area matched.
     */
    override fun <T> userInAreaInaccurate(key: T, geoAreas: Map<out T, GeoArea>): LiveData<T?> {
        return inaccurateLocation.map { loc ->
            // Using firstOrNull
            loc?.let { geoAreas.entries.firstOrNull { loc.location in it.value }?.key }
        }
    }

    /**
     * Permissions are requested against the precise request's settings.
     */
    override suspend fun requestLocationPermissionsOrThrow() {
        LocationPermissionsRequester.from(context).requestLocationPermissionsOrThrow(preciseLocationRequest())
    }
}
