/*
 * Wraps a URL string, and toString returns that raw string unchanged.
 */
package il.co.jaldaza.navigation.data

data class AppURL(private val string: String) : java.io.Serializable {
    override fun toString() = string
}
