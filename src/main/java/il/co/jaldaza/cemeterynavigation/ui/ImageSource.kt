/*
 * Sealed root of image sources; ImageLoader dispatches on its subclasses.
 */
package il.co.jaldaza.cemeterynavigation.ui

sealed class ImageSource
