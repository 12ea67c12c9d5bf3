/*
 * Exposes the injected DebugPreferences entries to the settings screen and lets it restart the
 * application.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.settings

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.ui.Application
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel

class PreferenceVM : BaseViewModel() {
    val prefs: DebugPreferences = inject(DebugPreferences)
    val demoMode = prefs.demoData

    val alwaysIntroduceSlide = prefs.alwaysIntroduceSlide

    /**
     * Reads showDebugSettings once when the view model is built, so later changes to that
     * preference do not update this flag.
     */
    val demoModeVisible: Boolean = prefs.showDebugSettings.value

    val mapDebug = prefs.mapDebug
    val avoidPseudoPosition = prefs.avoidPseudoPosition

    val reportNavigationLogs = prefs.reportNavigationLogs

    fun restart() {
        Application.restart()
    }
}
