/*
 * Read-only map over one flat array holding each key at index 2i and its value at 2i+1, so size is
 * half the array length. Lookups scan linearly. For example, with keys a, b and values 1, 2,
 * get(b) checks index 0, then 2, and returns the value at 3.
 */
package il.co.jaldaza.cemeterynavigation.ui

internal class ArrayMap<K, V>(map: Map<K, V>) : AbstractMap<K, V>() {
  override val entries: Set<Map.Entry<K, V>> get() = throw UnsupportedOperationException()
  private val array = map.toKeyValueArray()

  override val size: Int get() = array.size / 2

  override fun containsKey(key: K): Boolean {
    (0 until size).forEach { if (array[it * 2] == key) return true }
    return false
  }

  private fun contains(key: K, value: V): Boolean {
    (0 until size).forEach {
      // The first matching key decides the result, so a later entry with the same key is never
      // checked.
      if (array[it * 2] == key) return array[it * 2 + 1] == value
    }
    return false
  }

  override fun containsValue(value: V): Boolean {
    (0 until size).forEach {
      if (array[it * 2 + 1] == value) return true
    }
    return false
  }

  override fun get(key: K): V? {
    (0 until size).forEach {
      if (array[it * 2] == key) return array[it * 2 + 1] as V
    }
    return null
  }

}
