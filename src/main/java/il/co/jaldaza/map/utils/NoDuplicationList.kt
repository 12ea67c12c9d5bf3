package il.co.jaldaza.map.utils

/**
 * The elements of [list] in their order, each one only at its first occurrence (by equals).
 */
class NoDuplicationList<T>(list: List<T>) : AbstractList<T>() {
    private val elements = list.distinct()

    override val size: Int get() = elements.size

    override fun get(index: Int): T = elements[index]
}
