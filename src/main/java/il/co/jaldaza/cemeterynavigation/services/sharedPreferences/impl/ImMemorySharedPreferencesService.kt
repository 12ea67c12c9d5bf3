/*
 * Builds a WriterSharePreferencesService whose Writer keeps values in a HashMap in memory, so
 * nothing is stored outside the process. Each call of the lambda creates a new Writer with its own
 * map.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl

import il.co.jaldaza.kmp.time.Clock
import kotlinx.serialization.KSerializer

/**
 * A [WriterSharePreferencesService] that saves data with [HashMap].
 * */
internal fun ImMemorySharedPreferencesService(
    clock: Clock
) = WriterSharePreferencesService(
    { bundleName ->
        object : WriterSharePreferencesService.Writer {

            // Values are held as given, so the serializer is ignored on both read and write.
            val properties = HashMap<String, Any>()

            override fun <T> read(
                name: String,
                serializer: KSerializer<T>
            ): T {
                // A name never written, or removed, gives null; the cast to T is unchecked.
                return properties[name] as T
            }

            override fun <T> write(
                name: String,
                serializer: KSerializer<T>,
                value: T
            ) {
                // Writing null removes the entry, so a later read behaves as for a name never
                // written.
                if (value == null) {
                    properties.remove(name)
                } else {
                    properties[name] = value
                }
            }
        }
    },
    clock,
)
