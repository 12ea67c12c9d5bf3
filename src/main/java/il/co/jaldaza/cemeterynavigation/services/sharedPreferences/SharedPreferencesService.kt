/*
 * Hands out SharedPreferences bundles by name; the companion object serves as its ServiceLocator
 * key.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface SharedPreferencesService {

    companion object : ServiceLocator.Key<SharedPreferencesService>

    fun bundle(
        name: String
    ): SharedPreferences
}
