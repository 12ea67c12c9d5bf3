/*
 * Wraps a File so image loading can treat it as a source.
 */
package il.co.jaldaza.cemeterynavigation.ui

import java.io.File

internal data class FileImageSource internal constructor(val file: File) : ImageSource()
