/*
 * Maps items to integer view types, and view types to their creators.
 */
package il.co.jaldaza.cemeterynavigation.utils.viewcomponent

internal interface ItemComponentCreatorChooser{
    fun getViewTypeOfItem(item: Any): Int
    fun getCreatorOfViewType(viewType: Int): ItemComponentCreator<Any>
}
