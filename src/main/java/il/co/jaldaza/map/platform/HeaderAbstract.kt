/*
 * Zero Long computed by subtracting the current animation time from itself.
 */
package il.co.jaldaza.map.platform

internal val zeroMillis: Long = currentAnimationTimeMillis().let { it - it }
