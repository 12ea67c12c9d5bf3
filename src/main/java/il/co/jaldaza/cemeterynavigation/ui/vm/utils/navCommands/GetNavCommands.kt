/*
 * Builds the live lists of navigation commands for the main screen and for one deceased's screen.
 * Both builders wrap one shared map-of-user stream in a MapOfUserModel and pick their candidate
 * commands in a fixed display order. toExecutableListLive then follows each command's canExecute
 * stream and emits only those that are currently true.
 */
package il.co.jaldaza.cemeterynavigation.ui.vm.utils.navCommands

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.combine
import il.co.jaldaza.kmp.reactive.map
import il.co.jaldaza.navigation.data.MapId

/**
 * Created on first use and then shared by every MapOfUserModel built in this file, so both screens
 * observe the same stream.
 */
private val mapOfUserLive by lazy { getMapOfUserLive() }

fun getNavCommandsForMain(router: NavCommandsRouter): LiveData<List<NavCommand>> {
    val mapOfUser = getMapOfUserModel(router, mapOfUserLive)

    return toExecutableListLive(listOf(
        NavigateToParkingCommand(mapOfUser.navigateToParking),
        NavigateToExitCommand(mapOfUser.navigateToExit),
        ContinueNavigationCommand(router)
    ))
}

fun getNavCommandsForDeceased(deceasedId: DeceasedId, funeralPlaceReference: FuneralPlaceReference?, router: NavCommandsRouter): LiveData<List<NavCommand>> {
    val mapOfUser = getMapOfUserModel(router, mapOfUserLive)

    // listOfNotNull drops the funeral meeting command when funeralPlaceReference is null, so that
    // command only appears for deceased with a meeting place.
    return toExecutableListLive(listOfNotNull(
        ContinueDeceasedNavigationCommand(deceasedId, router),
        NavigateDeceasedCommand(deceasedId, router),
        RestartDeceasedNavigationCommand(deceasedId, router),
        ReturnToMapCommand(deceasedId, router),
        funeralPlaceReference?.let { NavigateToMeetingCommand(it, router) },
        NavigateToParkingCommand(mapOfUser.navigateToParking),
        NavigateToExitCommand(mapOfUser.navigateToExit)
    ))
}

private fun getMapOfUserModel(router: NavCommandsRouter, mapOfUser: LiveData<MapId?>): MapOfUserModel {
    return MapOfUserModel(router, mapOfUser)
}

// Emits, in their original order, only the commands that can currently execute.
private fun toExecutableListLive(optionalCommands: List<OptionalNavCommand>): LiveData<List<NavCommand>> {
    // Each flag is matched to the command at the same index, so for flags [true, false, true] the
    // result holds commands 0 and 2. A new list is emitted whenever any flag changes.
    return optionalCommands.map { optionalCommand -> optionalCommand.canExecute }.combine().map { canExecutesValues ->
        canExecutesValues.mapIndexedNotNull { index, canExecute ->
            if (canExecute) optionalCommands[index] else null
        }
    }
}
