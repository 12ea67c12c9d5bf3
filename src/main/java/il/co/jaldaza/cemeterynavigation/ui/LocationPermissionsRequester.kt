/*
 * Lets suspend code ask the foreground activity for location permission and wait for the user's
 * answer. A request takes the mutex, clears the shared answer, waits for a top activity and asks
 * it to prompt. It then suspends until answerLocationPermissions stores true or false.
 */
package il.co.jaldaza.cemeterynavigation.ui

import android.content.Context

import com.google.android.gms.location.LocationRequest

import il.co.jaldaza.cemeterynavigation.services.location.LocationPermissionMissingException
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.awaitValue

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LocationPermissionsRequester(
    context: Context
) {

    private val application: Application =
        context.applicationContext as Application

    private val mutex = Mutex()

    private val grantedLive: Mutable<Boolean?> = MutableLiveData(null)

    suspend fun requestLocationPermissionsOrThrow(locationRequest: LocationRequest?): Unit =
        mutex.withLock {
            // Cleared first so an answer left from an earlier request is not read as this
            // request's answer.
            grantedLive.value = null
            val activity = awaitActivity()
            activity.requestLocationPermissions()
            val granted = grantedLive.awaitValue { it != null } as Boolean
            if (!granted)
                throw LocationPermissionMissingException("Permissions has not been granted.")
            // Settings are asked for only after permission is granted.
            if (locationRequest != null)
                awaitActivity().askLocationSettings(locationRequest)
        }

    suspend fun awaitLocationPermissionsGranted() {
        val activity = awaitActivity()
        // Suspends only when permission is missing, and resumes once some request's answer is
        // true.
        if (!activity.checkLocationPermissions()) grantedLive.awaitValue { it == true }
    }

    private suspend fun awaitActivity(): BaseActivity =
        application.topActivityLive.awaitValue { it != null } as BaseActivity

    fun answerLocationPermissions(granted: Boolean) {
        grantedLive.value = granted
    }

    companion object: ContextSingleton<LocationPermissionsRequester>(::LocationPermissionsRequester)

}
