/*
 * Wraps a texture id string as cacheable data, compared by value.
 */
package il.co.jaldaza.map.gl

internal data class ImmutableTextureIdData(override val textureId: String) : AbstractCacheableData(),
    TextureIdData
