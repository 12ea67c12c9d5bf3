package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.Floor
import il.co.jaldaza.map.gl.Lifetime
import il.co.jaldaza.map.gl.TextureProvider
import il.co.jaldaza.map.shapes.MapStyle

/**
 * It is used to provide a context for a style processor.
 * It also helps to turn the style into a specific style type.
 */
class ProcessContext<out T : MapStyle>(
    val style: T,
    val floor: Floor,
    val lifetime: Lifetime,
    val textureProvider: TextureProvider,
) {

    /**
     * Keeps floor, lifetime and textureProvider, changing only the style and its type parameter.
     */
    fun <R : MapStyle> withStyle(style: R) = ProcessContext(
        style,
        floor,
        lifetime,
        textureProvider,
    )

}
