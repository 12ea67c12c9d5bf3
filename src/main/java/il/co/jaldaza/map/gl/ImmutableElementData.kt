/*
 * Element indices with a draw mode; construction throws if any index is negative, e.g. -1 at index
 * 3.
 */
package il.co.jaldaza.map.gl

class ImmutableElementData(
    override val glDrawMode: Int,
    override val elementsArray: ShortArray
) : AbstractCacheableData(), ElementData {
    init {
        elementsArray.forEachIndexed { index, s ->
            require(s >= 0) { "negative element value is illegal. value: $s, at index: $index" }
        }
    }
}
