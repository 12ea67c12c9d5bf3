/*
 * Texture data that is identified by a string texture id.
 */
package il.co.jaldaza.map.gl

interface TextureIdData : TextureData {
    val textureId: String
}
