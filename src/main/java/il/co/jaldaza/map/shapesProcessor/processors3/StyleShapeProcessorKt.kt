/*
 * Extension helpers on a process context: a texture whose lookup is tied to the context's
 * lifetime, and a runtime-checked change of the context's style type.
 */
package il.co.jaldaza.map.shapesProcessor.processors3

import il.co.jaldaza.map.gl.GLRef
import il.co.jaldaza.map.gl.ShapeTexture
import il.co.jaldaza.map.gl.TextureParams
import il.co.jaldaza.map.shapes.MapStyle

fun ProcessContext<*>.shapeTexture(
    imageId: String,
) = shapeTexture(
    TextureParams.Image(imageId)
)

fun ProcessContext<*>.shapeTexture(
    params: TextureParams,
): ShapeTexture {
    val glLate = textureProvider.getLateTexture(
        params, lifetime
    )
    return object : ShapeTexture {
        // This re-reads glLate.ifAvailable on every access instead of caching it, so a texture
        // that becomes ready later is still picked up.
        override val ref: GLRef<Int>? get() =
            glLate.ifAvailable
    }
}

inline fun <reified R : MapStyle> ProcessContext<*>.castStyle(): ProcessContext<R> {
    // Because R is reified, this cast is checked at run time and throws ClassCastException for a
    // wrong style type, before the unchecked cast below.
    style as R
    @Suppress("UNCHECKED_CAST")
    return this as ProcessContext<R>
}
