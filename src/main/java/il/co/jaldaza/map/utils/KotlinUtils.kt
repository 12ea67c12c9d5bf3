package il.co.jaldaza.map.utils

/**
 * Wraps this list in a NoDuplicationList; what counts as a duplicate is decided by that class.
 */
fun <T,> List<T>.asNoDuplicationList(): List<T> {
    return NoDuplicationList(this)
}

/**
 * Copies element by element from the lowest index up, so overlapping ranges in the same array with
 * destOffset above srcOffset overwrite source values before they are read.
 */
fun arraycopy(src: FloatArray, srcOffset: Int, dest: FloatArray, destOffset: Int, length: Int) {
    for (i in 0 until length) {
        dest[destOffset + i] = src[srcOffset + i]
    }
}

fun arraycopy(src: DoubleArray, srcOffset: Int, dest: DoubleArray, destOffset: Int, length: Int) {
    for (i in 0 until length) {
        dest[destOffset + i] = src[srcOffset + i]
    }
}

fun arraycopy(src: IntArray, srcOffset: Int, dest: IntArray, destOffset: Int, length: Int) {
    for (i in 0 until length) {
        dest[destOffset + i] = src[srcOffset + i]
    }
}

fun arraycopy(src: ShortArray, srcOffset: Int, dest: ShortArray, destOffset: Int, length: Int) {
    for (i in 0 until length) {
        dest[destOffset + i] = src[srcOffset + i]
    }
}

/**
 * applied [action] to every element of [this] list without allocating an iterator.
 *
 * Warning! call this only if you are sure that iterating on [List] using [Iterator] will cause
 * allocations, otherwise it's better use the regular `forEach`
 */
fun <E> List<E>.forEachNotAlloc(action: (E) -> Unit) {
    // Reads size once, so elements appended by action during iteration are not visited.
    val size = size
    for (i in 0 until size) {
        action(get(i))
    }
}
