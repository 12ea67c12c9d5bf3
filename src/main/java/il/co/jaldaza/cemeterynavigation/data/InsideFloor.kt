/*
 * Concrete Floor that carries its id and index as constructor properties and compares them by
 * value.
 */
package il.co.jaldaza.cemeterynavigation.data

data class InsideFloor(override val floorId: Long, override val floorIndex: Int) : Floor()
