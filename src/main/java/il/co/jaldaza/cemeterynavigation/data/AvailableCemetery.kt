/*
 * Pairs a cemetery name with a publish flag, and has no behavior of its own.
 */
package il.co.jaldaza.cemeterynavigation.data

data class AvailableCemetery(val name: String, val publish: Boolean)
