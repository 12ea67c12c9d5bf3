/*
 * Fixed set of drawer menu entries; allItems lists them in declaration order.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

enum class DrawerMenuItem {
    search,
    favorites,
    funerals,
    prayers,
    services,
    maps,
    preferences,
    kadishEntrance,
    about
    ;
    companion object {
        val allItems = DrawerMenuItem.values().asList()
    }
}
