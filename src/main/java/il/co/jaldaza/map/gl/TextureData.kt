/*
 * Makes texture data a kind of CacheableData without adding members.
 */
package il.co.jaldaza.map.gl

interface TextureData : CacheableData
