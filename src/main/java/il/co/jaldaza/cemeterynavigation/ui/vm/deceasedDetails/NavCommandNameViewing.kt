/*
 * Maps each navigation command name to the message id and icon name a button uses to show it.
 * Callers pass a NavCommandName to viewingOf and get back a pair of text and icon.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.deceasedDetails

import il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands.NavCommandName
import strings.MsgId
import strings.MsgIds

data class NavCommandNameViewing(
    val msgId: MsgId,
    val iconId: String
)


/**
 * The when has no else branch, so a new NavCommandName value will not compile until it gets a case
 * here. Icons are not unique. ContinueNavigation, ReturnToMap and ContinueDeceasedNavigation all
 * use "icon_nav_map", so an icon cannot be mapped back to its command.
 */
fun viewingOf(name: NavCommandName): NavCommandNameViewing = when (name) {

    NavCommandName.NavigateToParking -> NavCommandNameViewing(
        MsgIds.navigate_to_parking,
        "icon_nav_parking"
    )

    NavCommandName.NavigateToExit -> NavCommandNameViewing(
        MsgIds.navigate_to_exit,
        "icon_nav_exit"
    )

    NavCommandName.ContinueNavigation -> NavCommandNameViewing(
        MsgIds.continue_navigation,
        "icon_nav_map"
    )

    NavCommandName.NavigateToDeceased -> NavCommandNameViewing(
        MsgIds.navigate_to_grave,
        "icon_nav_grave"
    )

    NavCommandName.ReturnToMap ->NavCommandNameViewing(
        MsgIds.label_command_return_to_map,
        "icon_nav_map"
    )
    NavCommandName.ContinueDeceasedNavigation -> NavCommandNameViewing(
        MsgIds.label_command_continue_deceased_nav,
        "icon_nav_map"
    )

    NavCommandName.ToFuneralMeetingDeceased -> NavCommandNameViewing(
        MsgIds.label_command_navigate_to_meeting,
        "icon_nav_meeting"
    )

    NavCommandName.RestartDeceasedNavigation -> NavCommandNameViewing(
        MsgIds.label_command_restart_navigation_to_grave,
        "icon_nav_grave"
    )
}
