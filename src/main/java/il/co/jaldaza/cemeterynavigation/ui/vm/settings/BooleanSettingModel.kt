/*
 * A boolean setting row: a display name paired with its Mutable value.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.settings

import il.co.jaldaza.kmp.reactive.Mutable

class BooleanSettingModel(
    val name: String,
    val model: Mutable<Boolean>,
) : SettingModel
