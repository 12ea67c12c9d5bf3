/*
 * Sealed base for the typed ids, so every implementer must sit in this package and module and stay
 * Serializable.
 */
package il.co.jaldaza.cemeterynavigation.data

import java.io.Serializable

sealed interface Id: Serializable {
	val idValue: Any
}
