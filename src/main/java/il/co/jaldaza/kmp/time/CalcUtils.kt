package il.co.jaldaza.kmp.time

fun Long.floorDiv(other: Long): Long {
    val div = this / other
    // Round toward negative infinity if signs of `this` and `other` don't match
    return if (this xor other < 0 && other * div != this) div - 1 else div
}
fun Long.floorDiv(other: Int): Long = floorDiv(other.toLong())

/**
 * The result takes the sign of other, so -1 floorMod 1000 gives 999.
 */
fun Long.floorMod(other: Long): Long = this - floorDiv(other) * other
fun Long.floorMod(other: Int): Int = floorMod(other.toLong()).toInt()

const val MILLI_NANOS = 1000000L
const val SECOND_MILLIS = 1000L
const val MINUTE_MILLIS = SECOND_MILLIS * 60
const val HOUR_MILLIS = MINUTE_MILLIS * 60
const val DAY_MILLIS = HOUR_MILLIS * 24
