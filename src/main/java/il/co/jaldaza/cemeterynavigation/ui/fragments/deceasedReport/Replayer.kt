/*
 * Contract for an object whose replay() yields a value on each call.
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport

internal interface Replayer<T> {
    fun replay(): T
}
