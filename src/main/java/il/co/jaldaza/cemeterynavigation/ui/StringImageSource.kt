/*
 * Image source backed by a plain string value.
 */
package il.co.jaldaza.cemeterynavigation.ui

internal data class StringImageSource(val string: String) : ImageSource()
