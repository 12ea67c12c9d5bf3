/*
 * Internal helpers: block labels and iterator-free list loops.
 */
package il.co.jaldaza.mobile.utils

/**
 * Lambda class text is cut at the first space found from index 6, after the "class " prefix.
 */
internal fun describeBlock(block: Any) =
        if (block is Function<*>) "block of ${
        block.javaClass.kotlin.toString()
                .let { it.indexOf(' ', 6).takeIf { index -> index != -1 }?.let(it::take) ?: it }
        }"
        else block.toString()

/**
 * Runs backwards so removeAt(i) never shifts an element not yet visited.
 */
internal inline fun <T : Any> MutableList<T>.forEachNotAllocReverseRemoving(action: (T) -> Boolean) {
    for (i in lastIndex downTo 0) {
        if (action(this[i])) removeAt(i)
    }
}

internal inline fun <T : Any> List<T>.forEachNotAlloc(action: (T) -> Unit) {
    for (i in 0 until size) {
        action(this[i])
    }
}
