/*
 * Selects a texture source: an image looked up by id, or rendered text.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.TextBitmapFactory.Parameters

sealed class TextureParams {
    data class Image(val imageId: String) : TextureParams()
    data class Text(val textureParams: Parameters) : TextureParams()
}
