/*
 * Declares named properties, each read and written as a nullable Mutable and typed by a
 * KSerializer, plus a variant that also takes a Duration.
 */
package il.co.jaldaza.cemeterynavigation.services.sharedPreferences

import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.time.Duration
import kotlinx.serialization.KSerializer

interface SharedPreferences {
    fun <T : Any> property(
        name: String,
        serializer: KSerializer<T>,
    ): Mutable<T?>
    fun <T : Any> timeoutProperty(
        name: String,
        serializer: KSerializer<T>,
        duration: Duration,
    ): Mutable<T?>
}
