package il.co.jaldaza.map.gl

/**
 * Data the GL side may keep loaded and reuse (vertices, elements, textures).
 */
interface CacheableData
