/*
 * Splits a list into runs of adjacent elements with equal keys, pairing each run with its key;
 * chunkedBy feeds chunkedWhile a key-equality test and that pairing transform.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps

fun Int.toBinarySearchResult() = BinarySearchResult(this)

// Splits the list into runs of consecutive elements that share the same key
fun <K, T> List<T>.chunkedBy(keySelector: (T) -> K): List<Pair<K, List<T>>> =
    chunkedWhile({ a, b -> keySelector(a) == keySelector(b) }, { keySelector(it.first()) to it })

private inline fun <T, R> List<T>.chunkedWhile(
    isContinuation: (a: T, b: T) -> Boolean,
    transform: (chunk: List<T>) -> R,
): List<R> {
    if (isEmpty()) return emptyList()
    if (size == 1) return listOf(transform(listOf(first())))
    var start = 0
    return mutableListOf<R>().also { outList ->
        zipWithNext().forEachIndexed { index, pair ->
            if (!isContinuation(pair.first, pair.second)) {
                // A break between elements index and index+1 closes the run at index: for keys
                // a,a,b the break is at index 1, giving subList(0, 2).
                outList.add(transform(subList(start, index + 1)))
                start = index + 1
            }
        }
        // The final run has no break after it, so it is added here.
        outList.add(transform(subList(start, size)))
    }
}
