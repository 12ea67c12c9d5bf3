/*
 * Texture data that also carries TextBitmapFactory parameters for its text.
 */
package il.co.jaldaza.map.gl

import il.co.jaldaza.map.TextBitmapFactory

internal interface TextData : TextureData {
    val textParameters: TextBitmapFactory.Parameters
}
