/*
 * Keeps the signed-in user in a preference property and exposes it read-only as live data.
 * initUser sets the property to null when the auth service has no user. Otherwise it resolves the
 * user through the repository, updates favorites for that uid, then publishes the user.
 */
package il.co.jaldaza.cemeterynavigation.services.signIn

import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.dataRepo.DataRepo
import il.co.jaldaza.cemeterynavigation.services.favorites.FavoritesRepository
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Mutable

class SignInService(
    preferencesService: SharedPreferencesService,
    private val firebaseAuthService: FirebaseAuthService,
    private val repo: DataRepo
) {
    companion object: ServiceLocator.Key<SignInService>

    /**
     * Reads and writes go through the "user" entry of the "signin-service" bundle.
     */
    private val _userLive: Mutable<user?> = preferencesService
        .bundle("signin-service")
        .property("user", user.serializer())
    val userLive: LiveData<user?> = _userLive

    suspend fun initUser() {
        val currentUser = firebaseAuthService.currentUser
        print(currentUser)
        if(currentUser == null) {
            _userLive.value = null
            return
        }

        // A stored user without a uid means the user is not in the repository yet
        val user = repo.getUser(currentUser.uid!!)!!.let {
            if(it.uid != null) it
            else repo.setUser(currentUser).let { currentUser }
        }

        inject(FavoritesRepository).updateFavoriteForUser(user.uid)
        print(user)
        _userLive.value = user
    }
}
