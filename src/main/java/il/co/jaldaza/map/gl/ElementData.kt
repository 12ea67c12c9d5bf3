package il.co.jaldaza.map.gl

/**
 * Element indices and the GL mode they are drawn with.
 */
interface ElementData : CacheableData {
    val glDrawMode: Int
    val elementsArray: ShortArray
}
