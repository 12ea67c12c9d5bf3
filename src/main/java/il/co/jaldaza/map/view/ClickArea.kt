package il.co.jaldaza.map.view

/**
 * implement this in a user defined interactive area
 */
interface ClickArea {
    /**
     * Hit test against a position that carries both map and view coordinates.
     */
    fun contains(mapPosition: MapPosition): Boolean
}
