package il.co.jaldaza.map

/**
 * This class represents floor index in the building.
 *
 * An empty floor is represented by [noFloor], which is what `null.toFloor()` returns.
 */
@JvmInline
value class Floor @Deprecated(
    message = "",
    replaceWith = ReplaceWith(
        expression = "toFloor()",
    ),
) constructor(private val floorIndex: Int) : DeprecatedEquation {

    /**
     * @return the floor index, or `null` for [noFloor].
     */
    fun toFloorIndex(): Int? = if (equal(noFloor)) null else floorIndex

    /**
     * Compares the wrapped indices, so noFloor equals only itself.
     */
    fun equal(other: Floor): Boolean = floorIndex == other.floorIndex

    fun notEqual(other: Floor): Boolean = floorIndex != other.floorIndex

    override fun toString(): String {
        return "Floor(floorIndex=$floorIndex)"
    }
}
