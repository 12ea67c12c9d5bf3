/*
 * Defines admin sign-in: a token that can be read or refreshed, sign-in with credentials returning
 * SignInResult, sign-out, and a live signing status.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.map

interface AdminAuthService {

    // region signing in & out
    fun currentToken(): String?
    suspend fun refreshToken(): String?

    suspend fun signIn(
            credentials: Credentials
    ): SignInResult

    fun signOut()
    // endregion


    // region reactive
    val signingStatus: LiveData<SigningStatus>
    /**
     * Null whenever the status is not SigningStatus.Signed.
     */
    val signedUser: LiveData<ProfileDetails?> get() = signingStatus.map { (it as? SigningStatus.Signed)?.profileDetails }
    // endregion

    companion object : ServiceLocator.Key<AdminAuthService>
}
