/*
 * Outcome of the injected server sign-in: a token with profile, or wrong credentials.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.tasksAuth.ProfileDetails

sealed class ServerSignInResult {
    data class Correct(val token: String, val profileDetails: ProfileDetails) : ServerSignInResult()
    /**
     * Data classes need a constructor parameter, hence the Unit field.
     */
    data class Wrong(val unit: Unit = Unit) : ServerSignInResult()
}
