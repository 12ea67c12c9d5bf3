/*
 * Refers to a map style either by its string id or by a style object.
 */
package il.co.jaldaza.map

import il.co.jaldaza.map.shapes.MapStyle

sealed class StyleRef {
    data class Id(val idValue: String): StyleRef()
    data class Object(val style: MapStyle): StyleRef()
}
