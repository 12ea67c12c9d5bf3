package il.co.jaldaza.gravezShapes

// Wraps a binary search result: the index of the match if found, otherwise (-(insertion point) - 1)
@JvmInline
value class BinarySearchResult(private val result: Int) {
    val isFound get() = result >= 0
    /**
     * A found index 4 gives 5; a miss of -3 (insertion point 2) gives 2.
     */
    fun afterStrict(): Int = if (result >= 0) result + 1 else -1 - result
    fun after(): Int = if (result < 0) -1 - result else result

    /**
     * A found index 4 gives 3; a miss of -3 (insertion point 2) gives 1, possibly -1.
     */
    fun beforeStrict(): Int = if (result >= 0) result - 1 else -2 - result
    fun before(): Int = if (result < 0) -2 - result else result
}
