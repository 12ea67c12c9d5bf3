/*
 * A setting row: model holds the current value, options the offered choices.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.settings

import il.co.jaldaza.kmp.reactive.Mutable

class OptionsSettingModel<E>(
    val name: String,
    val model: Mutable<E>,
    val options: List<E>,
) : SettingModel
