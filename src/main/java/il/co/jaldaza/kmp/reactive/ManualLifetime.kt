/*
 * A Lifetime that ends when its holder calls endLifetime.
 */
package il.co.jaldaza.kmp.reactive

interface ManualLifetime : Lifetime {
    fun endLifetime()
}
