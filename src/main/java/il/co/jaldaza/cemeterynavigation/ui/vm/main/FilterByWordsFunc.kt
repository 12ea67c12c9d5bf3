/*
 * Builds case-insensitive word filters. The filter text is split into runs of letters, and an item
 * passes when each word is a substring of at least one of its non-null strings. The generic
 * overload first pulls those strings out of an item.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

private val wordsOfLettersRegex = Regex("\\p{L}+")

private fun splitFilterTextIntoWords(filterText: CharSequence): Array<String> =
    wordsOfLettersRegex.findAll(filterText).map { it.value }.toList().toTypedArray()

/** Returns a predicate that is true when every word of the filter text occurs in one of the given strings. */
fun filterByWordsFunc(filterText: CharSequence?): (Array<CharSequence?>) -> Boolean {
    if (filterText.isNullOrEmpty()) {
        return { true }
    }
    // Text with no letters, such as "12 3", yields no words, so every item passes.
    val wordsToFind = splitFilterTextIntoWords(filterText)
    return label@{ containingStrings ->
        for (word in wordsToFind) {
            var containsWord = false
            for (containingString in containingStrings) {
                // For example, the words ["coh", "dav"] checked against ["David", null, "Cohen"]
                // are both found, so the result is true.
                if (containingString != null && containingString.contains(word, ignoreCase = true)) {
                    containsWord = true
                    break
                }
            }
            if (!containsWord) return@label false
        }
        true
    }
}

@Suppress("unused")
fun <T> filterByWordsFunc(
    filterText: CharSequence?,
    getContainingStrings: (T) -> Array<CharSequence?>,
): (T) -> Boolean {
    val f = filterByWordsFunc(filterText)
    return { f(getContainingStrings(it)) }
}
