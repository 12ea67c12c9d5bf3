/*
 * A resizable array of nullable slots, starting with 16. clear and forEachClearing null every used
 * slot so finished elements are not kept reachable; ActionsBatch fills one instance and runs a
 * second one that setBy copies into.
 */
package il.co.jaldaza.map.model

/**
 * Class is not thread safe
 */
@Suppress("UNCHECKED_CAST")
internal class GrowingArrayList<T> {

    var arr = Array<Any?>(16) { null }
    var size = 0

    operator fun plusAssign(element: T) {
        if (size == arr.size)
            // Doubling when full: the 17th add grows 16 slots to 32.
            arr = arr.copyOf(size * 2)

        arr[size] = element
        size += 1
    }

    fun setBy(other: GrowingArrayList<T>) {
        val arrSize = arr.size
        val otherSize = other.size

        if (arrSize < otherSize) {
            arr = other.arr.copyOf(otherSize)
            size = otherSize
            return
        }

        for (i in arrSize until otherSize) arr[i] = null

        other.arr.copyInto(arr, 0, 0, otherSize)
        size = otherSize
    }

    fun clear() {
        val size = size
        this.size = 0
        for (i in 0 until size) arr[i] = null
    }

    inline fun forEachClearing(action: (T) -> Unit) {
        val arr = arr
        val size = size
        this.size = 0
        for (i in 0 until size) {
            action(arr[i] as T)
            arr[i] = null
        }
    }
}
