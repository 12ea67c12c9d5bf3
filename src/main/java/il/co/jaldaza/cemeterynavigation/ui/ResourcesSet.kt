/*
 * Indexes per-locale resources by language code alone, so lookups ignore country and variant, and
 * keeps a fallback default next to them. Construction throws IllegalArgumentException when two
 * supplied locales share one language.
 */
package il.co.jaldaza.cemeterynavigation.ui

import il.co.jaldaza.kmp.time.KmpLocale

internal class ResourcesSet<out T>(
    map: Map<KmpLocale, T>,
    val default: T
) {
    private val languageMap = map
        .entries
        .groupBy { it.key.language }
        .mapValues { (_, resources) ->
            val resource: Map.Entry<KmpLocale, T> = resources.singleOrNull()
                ?: throw IllegalArgumentException(
                    "Multiple locales for a language are not yet supported. language: '" +
                            "${resources[0].key.language}" +
                            "', locales: ${resources.map { it.key }.joinToString()}")
            resource.value
        }
        .let { ArrayMap<String, T>(it) }

    /**
     * Returns null when no locale of that language was supplied, which lets callers such as
     * getString fall back to default.
     */
    fun getForLanguage(language: String): T? = languageMap.get(language)
}
