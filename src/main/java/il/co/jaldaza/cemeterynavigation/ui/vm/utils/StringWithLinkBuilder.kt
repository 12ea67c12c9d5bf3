/*
 * Receives text and link boundaries; buildStringWithLink supplies the implementation that records
 * them.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils

interface StringWithLinkBuilder {
    fun append(text: String)
    fun startLink(value: Any)
    fun endLink()
}
