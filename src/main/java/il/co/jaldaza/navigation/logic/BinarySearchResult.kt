package il.co.jaldaza.navigation.logic

/**
 *
 * Provides some methods that assisit with binary-search result.
 *
 */
@JvmInline
value class BinarySearchResult(private val result: Int) {
    /**
     * Returns the found index, or the index just before the insertion point.
     */
    fun before(): Int = if (result < 0) -2 - result else result
    /**
     * Index strictly before the key: found at 3 gives 2, and insertion point 3 (result -4) also
     * gives 2. May be -1.
     */
    fun beforeStrict(): Int {
        return if (result >= 0) result - 1 else -2 - result
    }

    /**
     * Returns the found index, or the insertion point.
     */
    fun after(): Int = if (result < 0) -1 - result else result
    /**
     * Index strictly after the key: found at 3 gives 4, and result -4 gives 3. May equal the size.
     */
    fun afterStrict(): Int {
        return if (result >= 0) result + 1 else -1 - result
    }

    val isFound get() = result >= 0
}

fun Int.toBinarySearchResult() = BinarySearchResult(this)
