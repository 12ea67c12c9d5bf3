/*
 * Adapts a JVM Locale to KmpLocale, reading its language on each access.
 */
package il.co.jaldaza.kmp.time

import java.util.Locale

internal data class WrappedLocale(val jvmLocale: Locale) : KmpLocale() {
    override var language: String = ""
        get() = jvmLocale.language
}
