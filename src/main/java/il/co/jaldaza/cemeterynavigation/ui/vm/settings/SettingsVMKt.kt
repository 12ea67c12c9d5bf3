/*
 * Two-argument factory that fills options with every constant of enum E, in declaration order.
 */
@file:JvmName("SettingsVMKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.settings

import il.co.jaldaza.kmp.reactive.Mutable

inline fun <reified E: Enum<E>> OptionsSettingModel(
    name: String,
    model: Mutable<E>,
): OptionsSettingModel<E> = OptionsSettingModel(
    name = name,
    model = model,
    options = enumValues<E>().asList()
)
