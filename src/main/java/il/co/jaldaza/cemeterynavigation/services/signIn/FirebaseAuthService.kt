/*
 * Exposes a nullable current user and a service-locator key for looking this service up.
 */
package il.co.jaldaza.cemeterynavigation.services.signIn

import il.co.jaldaza.cemeterynavigation.data.user
import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface FirebaseAuthService {
    companion object: ServiceLocator.Key<FirebaseAuthService>

    val currentUser: user?
}
