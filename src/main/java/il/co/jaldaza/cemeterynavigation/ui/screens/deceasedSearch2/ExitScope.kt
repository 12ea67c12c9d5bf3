/*
 * Lets a block stop early; exit never returns and carries the value out.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.deceasedSearch2

internal interface ExitScope<in T> {
    fun exit(fetch: T): Nothing
}
