/*
 * Typed wrapper around a Long building identifier; equality compares longValue.
 */
package il.co.jaldaza.navigation.data

data class BuildingId(val longValue: Long)
