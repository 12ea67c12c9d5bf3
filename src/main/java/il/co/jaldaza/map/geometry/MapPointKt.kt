/*
 * Adds Point.toMapPoint, whose result's asPoint returns the receiver itself.
 */
@file:JvmName("MapPointKt")

package il.co.jaldaza.map.geometry

fun Point.toMapPoint() = MapPoint(this)
