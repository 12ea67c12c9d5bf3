/*
 * Builds an AdminAuthService over a fake in-memory server: after a half-second delay, a username's
 * first sign-in registers its password and later ones must match it.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.ProfileDetails
import kotlinx.coroutines.delay

fun DemoAuthService(preferencesService: SharedPreferencesService) : AdminAuthService {
    // Registrations live only in this instance's map, so each new service starts empty.
    val userPassMap = hashMapOf<String, String>()
    return BasicAuthService(preferencesService) { credentials ->
        delay(500)
        val currentPassword = userPassMap[credentials.username]
        if (currentPassword != null && currentPassword != credentials.password) {
            ServerSignInResult.Wrong()
        }
        else {
            userPassMap[credentials.username] = credentials.password
            // Every success returns the same token, with the username in all three profile fields.
            ServerSignInResult.Correct("demotoken", ProfileDetails(credentials.username, credentials.username, credentials.username))
        }
    }
}
