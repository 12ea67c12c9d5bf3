/*
 * Declares a debug flag and a wrapper that simply returns action's result.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.prayers

private val DEBUG = false

private inline fun <T> withMeasure(
    name: String,
    action: () -> T,
): T =
    action()
