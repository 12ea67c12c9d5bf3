/*
 * Publishes the drawer menu items from two debug preference flags and removes the entries those
 * flags disable. Calling showDebugSettings turns one flag on, so the combined list then keeps the
 * preferences item.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.main

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.services.routing.DrawerMenuItem
import il.co.jaldaza.cemeterynavigation.services.signIn.SignInService
import il.co.jaldaza.kmp.reactive.combine

class DrawerMenuModel {

    private val prefs = inject(DebugPreferences)
    private val isAndroid = inject(AppContext).platform() == "Android"

    /**
     * The kadish entrance stays only on Android with the employees feature on. The preferences
     * item stays only while debug settings are shown. For example, on a non-Android platform with
     * both flags on, the result is allItems minus kadishEntrance.
     */
    val menuItems = combine(
        prefs.showDebugSettings,
        prefs.enableEmployeesFeature,
    ) { showDebugSettings, enableEmployeesFeature ->
        val excludeItems = listOfNotNull(
            DrawerMenuItem.kadishEntrance.takeIf { !isAndroid || !enableEmployeesFeature },
            DrawerMenuItem.preferences.takeIf { !showDebugSettings },
        )
        DrawerMenuItem.allItems - excludeItems
    }

    /**
     * This only turns the flag on; nothing here turns it back off.
     */
    fun showDebugSettings() {
        prefs.showDebugSettings.value = true
    }

    val userLive = inject(SignInService).userLive
}
