/*
 * Parses a locale tag, accepting underscores as separators, and wraps the result.
 */
package il.co.jaldaza.kmp.time

import java.util.Locale

fun localeOfString(string: String): KmpLocale = Locale
    .forLanguageTag(string.replace('_', '-'))
    .toKmp()

fun Locale.toKmp(): KmpLocale = WrappedLocale(this)
