/*
 * Factory functions that turn app inputs (places, deceased, POIs, funeral references, drawer
 * items, destination queries and an active navigation) into Routing values. Place-based inputs
 * pass through routingNavigation(DesirePlace, TravelMode?). That function returns
 * DriveOrWalkRouting when no travel mode is known and RoutesRouting otherwise. In this file, every
 * RoutesRouting gets a MainInput.QueryMissingMap, and only routingRoutesContinueNavigation sets
 * justContinue to true. routingPlaceDetails and routingRoutesContinueNavigation throw when their
 * input cannot be routed.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.FuneralPlaceReference
import il.co.jaldaza.cemeterynavigation.data.Poi
import il.co.jaldaza.cemeterynavigation.data.ShortenedDeceased
import il.co.jaldaza.cemeterynavigation.data.json.toDeceasedIdOrNull
import il.co.jaldaza.cemeterynavigation.services.navigation2.NavigationService
import il.co.jaldaza.cemeterynavigation.services.statuses.parkingStatus.parkingLabel
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.TasksRouting
import il.co.jaldaza.cemeterynavigation.services.tasksRouting.routingTasksSignInRedirectTo
import il.co.jaldaza.cemeterynavigation.ui.vm.routes3.RoutesUI.MainInput
import il.co.jaldaza.navigation.data.DesirePlace
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.data.visitOrNull

/**
 * A travelMode that is passed in always wins over the parking check. Example: an unlabeled place
 * with no mode yields DriveOrWalkRouting holding that place.
 */
fun routingNavigation(desirePlace: DesirePlace, travelMode: TravelMode? = null): Routing {
    // Without an explicit mode, a place labeled as parking is reached on foot.
    return when (val mode = travelMode ?: if (desirePlace.visitOrNull(ifLocation = { it.label }) == parkingLabel) TravelMode.Walk else null) {
        null -> DriveOrWalkRouting(desirePlace = desirePlace)
        else -> RoutesRouting(input = MainInput.QueryMissingMap(destination = desirePlace, travelMode = mode, justContinue = false))
    }
}

/**
 * A POI-based funeral goes through in-app navigation. An address-based one carries only a search
 * string, so it becomes ExternalNavigationAppRouting with that string.
 */
fun routingNavigationToFuneral(place: FuneralPlaceReference): Routing {
    return when (place) {
        is FuneralPlaceReference.OfPoi -> routingNavigation(place.poiId.toPlaceReference())
        is FuneralPlaceReference.OfAddress -> routingExternalNavigationAppForAddress(searchAddress = place.searchAddress)
    }
}

private fun routingExternalNavigationAppForAddress(searchAddress: String): Routing = ExternalNavigationAppRouting(address = searchAddress)

/**
 * Deceased ids are converted to a place reference and go through the same mode selection with no
 * travel mode, so parking labels still apply.
 */
fun routingNavigation(deceased: ShortenedDeceased): Routing = routingNavigation(deceased.id.toPlaceReference())

/**
 * Unlike the place overloads, this skips the parking check and DriveOrWalkRouting. The query's
 * travel mode is passed straight to the routes screen.
 */
fun routingNavigation(query: DestinationQuery): Routing = RoutesRouting(input = MainInput.QueryMissingMap(destination = query.destination, travelMode = query.travelMode, justContinue = false))


/**
 * Favorites and funerals both open MainRouting and differ only by section. Prayers opens with no
 * name.
 */
fun routingMenuItem(item: DrawerMenuItem): Routing = when (item) {
    DrawerMenuItem.search -> DeceasedSearchRouting()
    DrawerMenuItem.favorites -> MainRouting(MainRouting.Section.Favorites)
    DrawerMenuItem.funerals -> MainRouting(MainRouting.Section.Funerals)
    DrawerMenuItem.prayers -> PrayersRouting(null)
    DrawerMenuItem.services -> routingServices()
    DrawerMenuItem.maps -> MapChooseRouting()
    DrawerMenuItem.preferences -> PreferencesRouting()
    DrawerMenuItem.about -> routingAbout()
    // The kadish entry reaches TasksRouting only through the sign-in redirect, not directly.
    DrawerMenuItem.kadishEntrance -> routingTasksSignInRedirectTo(TasksRouting())
}

/**
 * Same path as the deceased overload: the POI id becomes a place reference.
 */
fun routingNavigation(poi: Poi): Routing = routingNavigation(poi.id.toPlaceReference())

/**
 * These four pages share WebViewRouting and differ only by target.
 */
fun routingAbout(): Routing = WebViewRouting(WebViewRoutingTarget.About)
fun routingServices(): Routing = WebViewRouting(WebViewRoutingTarget.Services)
fun routingTermsPage(): Routing = WebViewRouting(WebViewRoutingTarget.Terms)
fun routingPrivacyPage(): Routing = WebViewRouting(WebViewRoutingTarget.Privacy)


/**
 * Only a place that converts to a deceased id is supported. Any other PlaceReference throws
 * UnsupportedOperationException, so callers must pass deceased places only.
 */
fun routingPlaceDetails(place: PlaceReference): Routing {
    val deceasedId = place.toDeceasedIdOrNull()
            ?: throw UnsupportedOperationException("Cannot open place details, only deceased details are supported. place: $place")

    return DeceasedDetailsRouting(deceasedId = deceasedId)
}

/**
 * Only the deceased's first name is handed to the prayers screen.
 */
fun routingPrayers(deceased: ShortenedDeceased): Routing = PrayersRouting(name = deceased.firstName)

/**
 * Call this only while navigation is active, or it throws RuntimeException. The destination and
 * travel mode are taken from the active state.
 */
fun routingRoutesContinueNavigation(navigationService: NavigationService): Routing {
    val activeState = navigationService.state.activeState ?: throw RuntimeException("Navigation is not active.")
    // justContinue is true only here, so a resumed navigation starts from the current
    // location.
    return RoutesRouting(input = MainInput.QueryMissingMap(destination = activeState.desireDestination, travelMode = activeState.travelMode, justContinue = true))
}
