/*
 * Builds query URLs: each key and value is form-encoded as UTF-8, and the pairs are joined with
 * '&' after a '?'.
 */
package il.co.jaldaza.kmp.utils

import java.net.URLEncoder

fun Char.isLetter(): Boolean = Character.isLetter(this)

fun urlStringOf(url: String, parameters: Map<String, String>) = buildString {
    append(url)
    append('?')
    // Example: url "u" with {"a" to "x y"} gives "u?a=x+y", and an empty map still leaves the
    // trailing '?'.
    parameters.entries.forEachIndexed { index, (key, value) ->
        if (index != 0) append('&')
        append(key.encodeUrl())
        append('=')
        append(value.encodeUrl())
    }
}

fun String.encodeUrl(): String = URLEncoder.encode(this, "UTF-8")
