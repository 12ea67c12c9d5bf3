/*
 * Kinds of navigation command, reported by each command through its name, e.g. NavigateToDeceased.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

enum class NavCommandName {
    NavigateToParking,
    NavigateToExit,
    ContinueNavigation,
    NavigateToDeceased,
    ReturnToMap,
    ContinueDeceasedNavigation,
    RestartDeceasedNavigation,
    ToFuneralMeetingDeceased
}
