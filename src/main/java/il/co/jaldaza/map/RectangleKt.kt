/*
 * Adapts four-element arrays to RectangleLike in left, top, right, bottom order.
 */
@file:JvmName("RectangleKt")

package il.co.jaldaza.map

fun DoubleArray.asRectangleLike(): RectangleLike {
  require(size == 4) { "array must have size of 4." }
  // The view reads the array on every access, so later writes to the array show through and
  // nothing is copied.
  return object : RectangleLike {
    override val left: Double
      get() = this@asRectangleLike[0]
    override val top: Double
      get() = this@asRectangleLike[1]
    override val right: Double
      get() = this@asRectangleLike[2]
    override val bottom: Double
      get() = this@asRectangleLike[3]
  }
}

fun FloatArray.asRectangleLike(): RectangleLike {
  require(size == 4) { "array must have size of 4." }
  return object : RectangleLike {
    /**
     * Float elements are widened to Double on each read.
     */
    override val left: Double
      get() = this@asRectangleLike[0].toDouble()
    override val top: Double
      get() = this@asRectangleLike[1].toDouble()
    override val right: Double
      get() = this@asRectangleLike[2].toDouble()
    override val bottom: Double
      get() = this@asRectangleLike[3].toDouble()
  }
}
