package il.co.jaldaza.map.gl

/**
 * Base of the immutable [CacheableData] holders.
 */
abstract class AbstractCacheableData : CacheableData
