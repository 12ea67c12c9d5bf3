/*
 * Builds, once, a table of translations from TranslationsOfMsgId indexed by language, and resolves
 * message ids through it for the current locale of the AppContext. Lookup tries the current
 * language, then the default translations, and throws if neither has the id.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.kmp.time.KmpLocale
import java.util.ConcurrentModificationException
import strings.MsgId
import strings.TranslationsOfMsgId

/**
 * Each non-empty code becomes a locale. Two codes that parse to the same locale throw
 * IllegalArgumentException. The default is the entry under the empty code, and getValue throws if
 * that entry is absent.
 */
private val stringResourcesSet = TranslationsOfMsgId.map
    .asSequence()
    .filter{ (code, _) -> code.isNotEmpty() } // filter out default locale
    .groupBy { (code, _) -> KmpLocale.of(code) }
    .mapValues { (locale, resources) ->
        val pair = resources.singleOrNull()
            ?: throw IllegalArgumentException(
                "Multiple resources for locale '" +
                        "$locale" +
                        "'. codes: ${resources.map { it.key }.joinToString()}")
        pair.value
    }
    .let { ResourcesSet(it, default = TranslationsOfMsgId.map.getValue("") ) }


/**
 * Flattens a map into alternating slots, so {a=1, b=2} gives [a, 1, b, 2]. Null keys or values
 * throw, and an array left short throws ConcurrentModificationException.
 */
internal fun Map<*, *>.toKeyValueArray(): Array<Any?> {
    val arraySize = size * 2
    return Array<Any?>(arraySize) { null }.also {
        var i = 0
        forEach { (key, value) ->
            require(key != null && value != null) { "null keys and values are not supported" }
            it[i] = key
            it[i+1] = value
            i += 2
        }
        if (i != arraySize) {
            throw ConcurrentModificationException("Array size is bigger than the map. " +
                    "Maybe the map has changed during the filling of the array.")
        }
    }
}

fun AppContext.getString(msgId: MsgId): String {
    val locale = currentLocale()
    val string = stringResourcesSet.getForLanguage(locale.language)?.get(msgId.intValue)
        ?: stringResourcesSet.default.get(msgId.intValue)
        ?: throw NoSuchElementException("Could not get string of msgId $msgId for locale $locale.")

    return string
}
