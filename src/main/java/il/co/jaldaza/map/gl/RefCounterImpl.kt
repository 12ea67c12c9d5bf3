/*
 * Shares one value among holders. The first ref() made while the count is zero builds the value
 * with create. Each ref() adds one to the count and registers a dispose action on its Lifetime
 * that removes one. The disposal that brings the count back to zero passes the value to delete.
 */
package il.co.jaldaza.map.gl

internal class RefCounterImpl<T>(private val create: () -> T, private val delete: (T) -> Unit) {
    private var count = 0

    /**
     * This is not emptied after delete; the next ref() made from a count of zero replaces it with
     * a new value.
     */
    private var refOption = Option.empty<T>()

    private fun setCount(value: Int) {
        if (value < 0) {
            throw IllegalStateException("cannot set negative value to count. value: $value, count: $count")
        }
        count = value
    }

    fun ref(lifetime: Lifetime): T {
        if (count == 0) {
            create0()
        }

        setCount(count + 1)

        lifetime.doOnDispose {
            setCount(count - 1)

            if (count == 0) {
                delete0()
            }
        }

        return refOption.getOrThrow()
    }

    private fun create0() {
        refOption = Option.of(create())
    }

    private fun delete0() {
        if (!refOption.isPresent()) {
            return
        }

        val value = refOption.getOrThrow()
        delete(value)
    }
}
