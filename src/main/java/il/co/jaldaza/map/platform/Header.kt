/*
 * Animation clock that reads the wall time from System.currentTimeMillis in milliseconds.
 */
package il.co.jaldaza.map.platform

internal fun currentAnimationTimeMillis(): Long {
    return System.currentTimeMillis()
}
