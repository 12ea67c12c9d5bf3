/*
 * Sign-in progress: not signed, signing in, or signed in with the user's profile details.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth

sealed class SigningStatus {
    data class NotSigned(val unit : Unit = Unit) : SigningStatus()
    data class Signing(val unit : Unit = Unit) : SigningStatus()
    data class Signed(val profileDetails : ProfileDetails) : SigningStatus()
}
