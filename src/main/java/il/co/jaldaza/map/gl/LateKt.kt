/*
 * Builds Late values; every null value shares one never-available instance.
 */
@file:JvmName("LateKt")

package il.co.jaldaza.map.gl

private val nullLate = LateCached<Nothing>(null, null)

fun <T> lateCached(get: () -> T?): Late<T> =
    LateCached(get)

fun <T> lateOf(value: T?): Late<T> =
    if (value == null) nullLate else LateCached(null, value)
