/*
 * Builds the message shown when only one region exists, with the region's name formatted into a
 * localized string.
 */
@file:JvmName("TextsKt")

package il.co.jaldaza.cemeterynavigation.ui.vm.regionChoose

import il.co.jaldaza.cemeterynavigation.ui.vm.utils.NavigationTexts
import il.co.jaldaza.kmp.messages.formatMessage
import strings.MsgIds

internal fun NavigationTexts.regionDialogSingleMessage(regionName: String): String =
    getString(MsgIds.region_dialog_single_message).formatMessage(regionName)
