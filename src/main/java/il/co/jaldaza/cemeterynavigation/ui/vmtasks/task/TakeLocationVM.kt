/*
 * Requests location permissions through LocationService, exposing the request state and a retry
 * call, and maps the service's navigation location into TaskAccuracyLocation values carrying
 * latitude, longitude and accuracy.
 */
package il.co.jaldaza.cemeterynavigation.ui.vmtasks.task

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.location.LocationService
import il.co.jaldaza.cemeterynavigation.services.tasksRepo.TaskAccuracyLocation
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel
import il.co.jaldaza.kmp.reactive.autoRetryable
import il.co.jaldaza.kmp.reactive.map

class TakeLocationVM : BaseViewModel () {

    private val locationService: LocationService = inject(LocationService)

    private val _permissionsRetryable = autoRetryable {
        locationService.requestLocationPermissionsOrThrow()
    }

    val permissionsFetch = _permissionsRetryable.state

    fun retryPermissions() = _permissionsRetryable.retry()

    val location =
        locationService.navigationLocation.map { signalLocation ->
            signalLocation?.let {
                TaskAccuracyLocation(
                    lat = signalLocation.lat,
                    lon = signalLocation.lng,
                    accuracy = signalLocation.accuracy
                )
            }
        }

}
