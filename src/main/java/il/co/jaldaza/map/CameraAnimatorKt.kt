/*
 * Numeric guards: clamping below an exclusive upper bound, and replacing non-finite floats.
 */
package il.co.jaldaza.map

internal fun Double.coerceInExclusive(minimumValue: Double, maximumValue: Double) = coerceIn(minimumValue, Math.nextAfter(maximumValue, Double.NEGATIVE_INFINITY))
inline fun Float.asFiniteOrElse(alternative: () -> Float): Float = if (isFinite()) this else alternative()
