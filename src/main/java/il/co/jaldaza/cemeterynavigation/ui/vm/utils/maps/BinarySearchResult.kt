/*
 * Maps a raw binary search return value to neighbouring indices, and allows exact access only when
 * the key was found.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.maps

// Wraps a binary search result: the index when found, otherwise -(insertion point) - 1.
@JvmInline
value class BinarySearchResult(val result: Int) {
    fun before() =
        if (result < 0) -2 - result else result

    fun after() =
        if (result < 0) -1 - result else result

    /**
     * Result -3 (insertion point 2) gives 1 before and 2 after; a found index 4 gives 4 and 4, or
     * 3 and 5 strictly.
     */
    fun beforeStrict() =
        if (result < 0) -2 - result else result - 1

    fun afterStrict() =
        if (result < 0) -1 - result else result + 1

    val isFound
        inline get() =
            result >= 0

    val isNotFound: Boolean
        get() = !isFound

    val exact: Int
        get() {
            if (isNotFound) {
                throw NoSuchElementException("exact was called on non-Found")
            }
            return result
        }
}
