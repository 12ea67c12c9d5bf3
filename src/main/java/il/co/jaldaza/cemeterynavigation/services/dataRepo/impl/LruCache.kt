package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

class LruCache<T, U>(private val capacity: Int) : Cache<T, U> {

    private val map = HashMap<T, U>()
    /**
     * Keys ordered from least to most recently used; index 0 is evicted first.
     */
    private val queue = ArrayList<T>()

    override fun get(key: T): U? {
        if (map.containsKey(key)) {
            // Moving the key to the end marks it most recently used, at O(n) cost.
            queue.remove(key)
            queue.add(key)
            return map[key]
        } else
            return null
    }

    override fun put(key: T, value: U) {
        // Eviction happens even when the key is already present, so replacing a key in a full
        // cache can still drop the oldest entry.
        while (map.size >= capacity)
            map.remove(queue.removeAt(0))

        queue.remove(key)
        queue.add(key)
        map[key] = value
    }

    fun remove(key: T) {
        map.remove(key)
        queue.remove(key)
    }
}
