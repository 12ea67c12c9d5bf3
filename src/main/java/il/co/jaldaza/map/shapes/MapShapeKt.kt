/*
 * Default ids pre-decrement this counter, so the first default id is -1, then -2.
 */
@file:JvmName("MapShapeKt")

package il.co.jaldaza.map.shapes

internal var negativeIdCounter = 0L
