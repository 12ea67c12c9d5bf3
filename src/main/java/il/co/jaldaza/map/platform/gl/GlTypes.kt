/*
 * Default attribute location, -1, kept beside the GL type aliases.
 */
package il.co.jaldaza.map.platform.gl

const val DefaultAttributeLocation = -1
