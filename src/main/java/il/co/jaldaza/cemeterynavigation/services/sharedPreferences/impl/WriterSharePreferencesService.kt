/*
 * Hands out named preference bundles, each built on a Writer that the supplied factory creates for
 * that bundle name, and caches them so each name maps to one instance.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl

import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferences
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.cemeterynavigation.utils.clock.systemClock
import il.co.jaldaza.kmp.time.Clock
import kotlinx.serialization.KSerializer

class WriterSharePreferencesService(
    private val writerForBundle: (String) -> Writer,
    private val clock: Clock = systemClock
) : SharedPreferencesService {
    private val bundles = HashMap<String, SharedPreferences>()

    /**
     * The factory runs only on the first request for a name; later calls return the cached bundle.
     */
    override fun bundle(name: String): SharedPreferences =
        bundles.getOrPut(name) { WriterSharePreferences(writerForBundle(name), clock) }

    interface Writer {
        fun <T> read(name: String, serializer: KSerializer<T>): T
        fun <T> write(name: String, serializer: KSerializer<T>, value: T)
    }
}
