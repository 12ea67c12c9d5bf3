package il.co.jaldaza.map.shapes

/**
 * A set-like collection backed by an `ArrayList` that can be iterated without allocation.
 */
internal class ArraySet<T> : AbstractMutableCollection<T>() {
    val arrayList = ArrayList<T>()

    override val size: Int
        get() = arrayList.size

    /**
     * Linear scan for duplicates, so add costs O(n); equality uses equals.
     */
    override fun add(element: T): Boolean {
        for (i in arrayList.indices) {
            if (element == arrayList[i]) {
                return false
            }
        }
        arrayList.add(element)
        return true
    }

    /**
     * Removal through this iterator goes straight to the backing list.
     */
    override fun iterator(): MutableIterator<T> = arrayList.iterator()

    /**
     * Indexed loop creates no iterator; adding or removing inside action can skip or repeat
     * elements.
     */
    inline fun forEachNotAlloc(action: (T) -> Unit) {
        for (i in arrayList.indices) action(arrayList[i])
    }
}
