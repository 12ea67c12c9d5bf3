@file:JvmName("FloorKt")

package il.co.jaldaza.map

/**
 * See [Floor].
 */
val noFloor = Floor(Int.MAX_VALUE)

/**
 * A null floorIndex maps to noFloor.
 */
@Deprecated(message = "", replaceWith = ReplaceWith(expression = "value.toFloor()"))
fun Floor(floorIndex: Int?): Floor = floorIndex.toFloor()

/**
 * See [Floor].
 */
fun Int?.toFloor(): Floor {
    // Int.MAX_VALUE is reserved for noFloor, so accepting it would turn a real floor into "no
    // floor".
    require(this == null || this != Int.MAX_VALUE) { "${Int.MAX_VALUE} is illegal floor index." }
    return this?.run(::Floor) ?: noFloor
}
