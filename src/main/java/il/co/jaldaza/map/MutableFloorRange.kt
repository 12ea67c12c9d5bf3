/*
 * Keeps an inclusive range of floor numbers, or an empty range, in two fields that use
 * Int.MIN_VALUE to mean unset. setRange fills or empties it, setBy copies another range, and the
 * readers derive count and membership from the two bounds.
 */
package il.co.jaldaza.map

class MutableFloorRange private constructor() {

  companion object {
    // Sentinel marking an unset bound.
    private const val NoFloor: Int = Int.MIN_VALUE

    operator fun invoke(): MutableFloorRange {
      return MutableFloorRange()
    }
  }

  private var first = NoFloor
  private var last = NoFloor

  fun setBy(other: MutableFloorRange) {
    first = other.first
    last = other.last
  }

  fun setEmpty() {
    first = NoFloor
    last = NoFloor
  }

  /**
   * Rejects the sentinel as a bound, and a reversed pair such as (3, 1) empties the range rather
   * than swapping it.
   */
  fun setRange(first: Int, last: Int) {
    if (first == NoFloor || last == NoFloor) {
      error("first and last cannot be $NoFloor")
    }
    if (first > last) {
      setEmpty()
    } else {
      this.first = first
      this.last = last
    }
  }

  fun isEmpty(): Boolean = first == NoFloor && last == NoFloor

  /**
   * Counts inclusively, so first 2 and last 4 give 3.
   */
  fun count(): Int = if (isEmpty()) 0 else (last - first + 1)

  fun contains(element: Int): Boolean {
    // The sentinel check keeps an empty range from containing Int.MIN_VALUE, since both bounds
    // then hold that value.
    return element != NoFloor && element in first..last
  }

  fun first(): Int {
    requireNotEmpty()
    return first
  }

  fun last(): Int {
    requireNotEmpty()
    return last
  }

  fun firstOrNull(): Int? = if (first == NoFloor) null else first

  fun lastOrNull(): Int? = if (last == NoFloor) null else last

  private fun requireNotEmpty() {
    if (isEmpty()) {
      error("No floor in range.")
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other is MutableFloorRange && other.first == first && other.last == last) {
      return true
    }
    return false
  }

  override fun hashCode(): Int {
    return first.hashCode() * 31 + last.hashCode()
  }

  override fun toString(): String {
    return "MutableFloorRange(" +
        "first=$first, " +
        "last=$last" +
        ")"
  }
}
