/*
 * Holds a possibly null GL reference to a shape's texture.
 */
package il.co.jaldaza.map.gl

interface ShapeTexture {
    val ref: GLRef<Int>?
}
