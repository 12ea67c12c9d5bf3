/*
 * Tags a texture resource as coming from an image or text.
 */
package il.co.jaldaza.map.gl

enum class TexturePurpose{
    Texture,Text
}
