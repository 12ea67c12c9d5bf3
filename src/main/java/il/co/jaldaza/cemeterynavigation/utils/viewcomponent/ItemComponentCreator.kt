/*
 * Pairs a view creator with a way to draw items into holders.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

interface ItemComponentCreator<in T> {
    val viewCreator: ViewComponentCreator<Any>
    fun showItem(holder: Any, item: T)
}
