/*
 * Maps each drawer menu item to an icon resource name and to a message id for its label, and maps
 * each web-view routing target to a message id for its title. All three are extension properties
 * built on `when` expressions with no else branch. As a result, adding a new DrawerMenuItem or
 * WebViewRoutingTarget case fails to compile until it is mapped here.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.appRouting

import il.co.jaldaza.cemeterynavigation.services.routing.DrawerMenuItem
import il.co.jaldaza.cemeterynavigation.services.routing.WebViewRoutingTarget
import strings.MsgIds

/**
 * Returns a drawable name as a plain string, and nothing here checks that a resource with that
 * name exists.
 */
val DrawerMenuItem.imageId
    get() = when (this){
        DrawerMenuItem.search -> "ic_drawer_search"
        DrawerMenuItem.favorites -> "ic_drawer_favorites"
        DrawerMenuItem.funerals -> "ic_funerals"
        DrawerMenuItem.prayers -> "ic_drawer_prayers"
        DrawerMenuItem.services -> "ic_drawer_services"
        DrawerMenuItem.maps -> "ic_drawer_maps"
        DrawerMenuItem.preferences -> "ic_drawer_settings"
        DrawerMenuItem.about -> "ic_drawer_jaldaza"
        DrawerMenuItem.kadishEntrance -> "ic_drawer_kadisha"
    }

val DrawerMenuItem.nameString
    get() = when (this) {
        DrawerMenuItem.search -> MsgIds.deceased_search_noun
        DrawerMenuItem.favorites -> MsgIds.favorites
        DrawerMenuItem.funerals -> MsgIds.todays_funerals
        DrawerMenuItem.prayers -> MsgIds.title_prayers
        DrawerMenuItem.services -> MsgIds.extra_services
        DrawerMenuItem.maps -> MsgIds.cemeteries_maps
        DrawerMenuItem.preferences -> MsgIds.settings
        DrawerMenuItem.about -> MsgIds.about_jaldaza
        DrawerMenuItem.kadishEntrance -> MsgIds.kadisha_entrance
    }


val WebViewRoutingTarget.title
    get() = when (this) {
        WebViewRoutingTarget.About -> MsgIds.about_jaldaza
        WebViewRoutingTarget.Services -> MsgIds.label_button_services
        WebViewRoutingTarget.Terms -> MsgIds.label_terms_of_use
        WebViewRoutingTarget.Privacy -> MsgIds.label_privacy_statement
    }
