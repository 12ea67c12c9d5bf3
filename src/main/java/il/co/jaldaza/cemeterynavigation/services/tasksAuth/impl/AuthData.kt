/*
 * Serializable record holding the signed-in user's profile details together with their token.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.services.tasksAuth.ProfileDetails
import kotlinx.serialization.Serializable

@Serializable
internal data class AuthData(val profileDetails : ProfileDetails, val token : String)
