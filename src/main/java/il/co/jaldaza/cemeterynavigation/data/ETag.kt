/*
 * Wraps an entity tag string in a data class compared by value.
 */
package il.co.jaldaza.cemeterynavigation.data

data class ETag(
    val value: String,
)
