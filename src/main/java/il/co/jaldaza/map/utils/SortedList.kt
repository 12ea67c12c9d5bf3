package il.co.jaldaza.map.utils

/**
 * [SortedList] contains elements only in a way that they are sorted as indicated by [comparator] parameter.
 *
 * the [add] method insert the data in the proper way preserving the order.
 *
 * inserting at an index and [set] are not supported (throw [UnsupportedOperationException]); [addAll] sorts the added elements with [comparator] first
 */
class SortedList<T: Any>(
    private val comparator: Comparator<T>
): AbstractMutableList<T>() {

    /**
     * Backing storage, kept in ascending comparator order by add.
     */
    private val arrayList = ArrayList<T>()

    private fun throwUnsupported(): Nothing {
        throw UnsupportedOperationException("Unsupported in this sorted list.")
    }

    /**
     * Scans from the end for the last element not greater than element and returns the slot after
     * it. Equal elements therefore keep insertion order. Example: with [1, 3, 3, 5], adding 3
     * returns 3. An empty list, or an element smaller than all, returns 0.
     */
    private fun findLastProperIndex(element: T): Int {
        for (current in size -1 downTo 0) {
            val comparison = comparator.compare(this[current], element)
            if (comparison <= 0) {
                return current + 1
            }
        }
        return 0
    }

    override fun add(index: Int, element: T): Nothing {
        throwUnsupported()
    }

    /**
     * Linear scan plus ArrayList insert, so each add is O(n). Always returns true, since
     * duplicates are accepted.
     */
    override fun add(element: T): Boolean {
        val properIndex = findLastProperIndex(element)
        arrayList.add(properIndex, element)
        return true
    }

    override fun addAll(elements: Collection<T>): Boolean {
        return super.addAll(elements.sortedWith(comparator))
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        return super.addAll(index, elements.sortedWith(comparator))
    }

    override fun set(index: Int, element: T): Nothing {
        throwUnsupported()
    }

    /**
     * Removing never breaks the order, so it goes straight to the backing list.
     */
    override fun removeAt(index: Int): T {
        return arrayList.removeAt(index)
    }

    override fun remove(element: T): Boolean {
        // Uses equals, not comparator, to find the element.
        return arrayList.remove(element)
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        return arrayList.removeAll(elements)
    }

    override val size: Int
        get() = arrayList.size

    override fun get(index: Int): T {
        return arrayList[index]
    }
}
