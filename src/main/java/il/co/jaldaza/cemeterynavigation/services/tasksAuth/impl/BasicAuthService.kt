/*
 * Keeps the signed-in admin's profile and token in a preferences bundle and exposes a combined
 * signing status. Every sign-in, sign-out and token refresh goes through signInOrOut, which starts
 * each new run only after cancelling and joining the previous one, so runs never interleave their
 * writes. The server call is injected as a suspend function, so the same flow can serve real and
 * fake back ends.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksAuth.impl

import il.co.jaldaza.cemeterynavigation.appCoroutineScope
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.AdminAuthService
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.BadTokenException
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.Credentials
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SignInResult
import il.co.jaldaza.cemeterynavigation.services.tasksAuth.SigningStatus
import il.co.jaldaza.kmp.reactive.MutableLiveData
import il.co.jaldaza.kmp.reactive.combine
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class BasicAuthService(
    preferencesService: SharedPreferencesService,
    private val serverSignIn: suspend (Credentials) -> ServerSignInResult,
) : AdminAuthService {

    private val preferences = preferencesService.bundle("service-auth")

    private val currentAuthData = preferences.property("currentAuthData", AuthData.serializer())
    private val isSigningActive = MutableLiveData(false)

    /**
     * Signing takes precedence: while a run is active the status is Signing even if auth data is
     * still stored.
     */
    override val signingStatus = combine(isSigningActive, currentAuthData) { signing, data ->
        when {
            signing -> SigningStatus.Signing()
            data == null -> SigningStatus.NotSigned()
            else -> SigningStatus.Signed(data.profileDetails)
        }
    }
    private var signJob: Job? = null

    // Cancels the previous sign job first; null credentials sign out.
    private suspend fun signInOrOut(credentials: Credentials?) : ServerSignInResult? {
        val oldJob = signJob
        // The run lives in appCoroutineScope, not the caller's scope, and await rethrows its
        // failure; a caller whose run is superseded by a newer one receives a cancellation instead
        // of a result.
        val newJob = appCoroutineScope.async {
            // Joining the old run before touching the flag keeps its writes from landing after
            // this run's.
            oldJob?.run { cancelAndJoin() }
            isSigningActive.value = true
            val serverSignInResult = try {
                credentials?.let { serverSignIn(credentials) }
            }
            catch (e: Throwable) {
                isSigningActive.value = false
                throw e
            }
            isSigningActive.value = false
            // A Wrong result, or null credentials, clears the stored data, so a failed sign-in
            // also signs out.
            currentAuthData.value = when (serverSignInResult) {
                is ServerSignInResult.Correct -> {
                    AuthData(serverSignInResult.profileDetails, serverSignInResult.token)
                }
                else -> {
                    null
                }
            }
            serverSignInResult
        }
        signJob = newJob
        return newJob.await()
    }

    override suspend fun signIn(credentials: Credentials) : SignInResult {
        // The !! holds because non-null credentials always yield a server result or an exception.
        return signInOrOut(credentials)!!.toSignInResult()
    }

    override fun currentToken(): String? {
        return currentAuthData.value?.token
    }

    /**
     * Never yields a new token: it clears the session and throws, with a message depending on
     * whether a token existed.
     */
    override suspend fun refreshToken(): Nothing {
        val hadToken = currentToken() != null
        signInOrOut(null)
        throw BadTokenException(
            if (hadToken) "Token has cleared since it is not valid."
        else
            "No current token.")
    }

    /**
     * Returns at once; the sign-out completes later on the app scope.
     */
    override fun signOut() {
        appCoroutineScope.launch {
            signInOrOut(null)
        }
    }
}
