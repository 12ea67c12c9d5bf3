/*
 * Contract for something that yields an IBitmap on each create call.
 */
package il.co.jaldaza.map.platform

interface BitmapCreator {
    fun create(): IBitmap
}
