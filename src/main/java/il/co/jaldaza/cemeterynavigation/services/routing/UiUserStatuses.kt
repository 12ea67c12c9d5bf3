/*
 * Holds three persisted flags about what the user has already accepted or seen, each a Boolean
 * property in one shared-preferences bundle; each reads as false until something is written, and
 * callers read or set it through its Mutable.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferences
import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.SharedPreferencesService
import il.co.jaldaza.kmp.reactive.Mutable
import il.co.jaldaza.kmp.reactive.withDefault
import kotlinx.serialization.builtins.serializer

class UiUserStatuses(sharedPreferencesService: SharedPreferencesService) {
    /**
     * All three flags live in this one bundle, so their keys must stay distinct within it.
     */
    private val sharedPreferences: SharedPreferences =
            sharedPreferencesService.bundle("ui-user-statuses")
    val agreementConfirmed: Mutable<Boolean> =
            sharedPreferences.property("agreementConfirmed", Boolean.serializer()).withDefault(false)
    val slidesIntroduced: Mutable<Boolean> =
            sharedPreferences.property("slidesIntroduced", Boolean.serializer()).withDefault(false)
    val servicesSlidesIntroduced: Mutable<Boolean> =
            sharedPreferences.property("servicesSlidesIntroduced", Boolean.serializer()).withDefault(false)
}
