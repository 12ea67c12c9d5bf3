/*
 * Builds the list of debug setting rows on top of the DebugPreferences service, so the settings
 * screen can render and edit them by row type.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.settings

import il.co.jaldaza.cemeterynavigation.inject
import il.co.jaldaza.cemeterynavigation.services.debugPreferences.DebugPreferences
import il.co.jaldaza.cemeterynavigation.ui.vm.BaseViewModel

class SettingsVM : BaseViewModel() {

    val settingsList: List<SettingModel>
        get() {
            // The service is injected and a new list is built on every read of settingsList. Each
            // row wraps the service's own Mutable objects.
            val service = inject(DebugPreferences)
            return listOf(
                BooleanSettingModel("demoData", service.demoData),
                BooleanSettingModel("testApi", service.testApi),
                BooleanSettingModel("demoLocation", service.demoLocation),
                OptionsSettingModel("alwaysIntroduceSlide", service.alwaysIntroduceSlide),
            )
        }
}
