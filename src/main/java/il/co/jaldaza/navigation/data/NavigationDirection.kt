/*
 * Serializable direction variants: progress text with optional icon URL, or fixed title plus
 * subtitle.
 */
package il.co.jaldaza.navigation.data

import java.io.Serializable

sealed class NavigationDirection : Serializable {
    data class Progress(val text: String, val iconUrl: String? = null) : NavigationDirection()
    data class Fixed(val title: String, val subtitle: String) : NavigationDirection()
}
