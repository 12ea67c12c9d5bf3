/*
 * Adds a conversion from a raw binary search return value into a BinarySearchResult.
 */
package il.co.jaldaza.gravezShapes

fun Int.toBinarySearchResult() = BinarySearchResult(this)
