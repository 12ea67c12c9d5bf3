/*
 * Sealed parent of setting rows, so subtypes stay in this package and module.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.settings

sealed interface SettingModel
