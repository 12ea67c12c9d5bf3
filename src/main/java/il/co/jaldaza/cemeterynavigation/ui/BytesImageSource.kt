/*
 * An ImageSource that carries the image as raw bytes.
 */
package il.co.jaldaza.cemeterynavigation.ui

internal data class BytesImageSource(val byteArray: ByteArray) : ImageSource()
