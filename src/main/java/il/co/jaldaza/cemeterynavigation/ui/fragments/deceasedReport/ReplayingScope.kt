/*
 * Contract for storing one value and later releasing it, as used by replay().
 */
package il.co.jaldaza.cemeterynavigation.ui.fragments.deceasedReport

internal interface ReplayingScope<T> {
    fun replayingScopeStore(value: T)

    fun replayingScopeRelease()
}
