/*
 * Locale holding a mutable language; of() creates one from text.
 */
package il.co.jaldaza.kmp.time

abstract class KmpLocale {
    abstract var language: String
    companion object {
        fun of(string: String): KmpLocale = localeOfString(string)
    }
}
