/*
 * Hands out late-available texture references, each tied to a caller-supplied Lifetime.
 */
package il.co.jaldaza.map.gl

interface TextureProvider {
    fun getLateTexture(params: TextureParams, lifetime: Lifetime): Late<GLRef<Int>>
}
