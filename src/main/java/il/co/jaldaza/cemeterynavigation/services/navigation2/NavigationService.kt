package il.co.jaldaza.cemeterynavigation.services.navigation2

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.kmp.reactive.LiveData
import il.co.jaldaza.kmp.reactive.Observable
import il.co.jaldaza.kmp.reactive.Subject
import il.co.jaldaza.navigation.data.AccuracyLocation
import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.TravelData
import il.co.jaldaza.navigation.machine.NavState

/**
 * Service for navigation, exposing its state in an MVVM style.
 */
interface NavigationService {
  /**
   * Current navigation state as a plain value; stateLive exposes the same kind of value for
   * observers.
   */
  val state : NavState

  /**
   * LiveData for accuracy information that should be displayed to the user.
   */
  val accuracyInfoLive : LiveData<AccuracyInfo>

  /**
   * LiveData for which destination the user is currently looking to navigate to.
   */
  val destinationQueryLive : LiveData<DestinationQuery?>

  /**
   * LiveData for the current state of route recalculation.
   */
  val recalculationStateLive : LiveData<RecalculationState?>

  /**
   * LiveData for the current state of this service.
   */
  val stateLive : LiveData<NavState>

  /**
   * An Observable for when an instruction has been received that is ready to be read out.
   */
  val onInstruction : Observable<InstructionEvent>

  /**
   * An Observable for when the user has arrived at their destination, so that the app can react
   * accordingly.
   */
  val onArrival : Observable<PlaceReference>

  /**
   * An Observable for when the user is parking their vehicle, so that the app can react
   * accordingly.
   */
  val onParking : Observable<AccuracyLocation>

  /**
   * A Subject for when navigation stops, carrying the travel data of that navigation.
   */
  val onNavigationStop : Subject<TravelData?>

  /**
   * Starts navigation for the given travel data; the data later arrives on onNavigationStop when
   * navigation ends.
   */
  fun startNavigation(travelData : TravelData)
  /**
   * Ends navigation; observers of onNavigationStop receive the travel data, which may be null.
   */
  fun stopNavigation()
  /**
   * The remaining calls let the user drive the navigation flow by hand: skipping or confirming
   * parking, declaring arrival and leaving a building.
   */
  fun skipParking()
  fun park()
  fun arrive()
  fun exitBuilding()

  /**
   * Key under which the implementation is registered in and fetched from the ServiceLocator.
   */
  companion object : ServiceLocator.Key<NavigationService>
}
