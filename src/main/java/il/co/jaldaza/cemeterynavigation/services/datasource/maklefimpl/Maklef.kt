/*
 * Holds the fixed geography used by this package: the corners of one area, sample step
 * instructions and instruction events, sample signal positions and two route builders. Each
 * builder feeds RouteBuilder2 an ordered sequence of points, with startStep calls and edgeType
 * changes placed between them. exampleRoute is built once when the object initializes, and Data
 * reads its last point for every deceased location. MaklefRemoteDataSource.askNavigation calls
 * both builders afresh on each request.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

import il.co.jaldaza.cemeterynavigation.data.SignalLocation
import il.co.jaldaza.navigation.data.InstructionEvent
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationDirection
import il.co.jaldaza.navigation.data.NavigationDirection.Progress
import il.co.jaldaza.navigation.data.ParkingDirection
import il.co.jaldaza.navigation.data.BuildingDirection
import il.co.jaldaza.navigation.data.BuildingId
import il.co.jaldaza.navigation.data.PlaceReference
import il.co.jaldaza.navigation.data.Route
import il.co.jaldaza.navigation.data.Route.EdgeType.Drive
import il.co.jaldaza.navigation.data.Route.EdgeType.Walk
import il.co.jaldaza.navigation.testutils.RouteBuilder2

object Maklef {
    /**
     * LT is the north-west corner and RB the south-east one: latitude 32.793349 is north of
     * 32.787907, and longitude 35.024002 is west of 35.036442.
     */
    val boundsLT = NavLocation(lat = 32.793349, lng = 35.024002)
    val boundsRB = NavLocation(lat = 32.787907, lng = 35.036442)

    val StepInstructionLeft = NavigationDirection.Progress(
        "פנה שמאלה",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/2/27/Arrow_Blue_Left_001.svg/240px-Arrow_Blue_Left_001.svg.png"
    )
    val StepInstructionRight = NavigationDirection.Progress(
        "פנה ימינה",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/a/a5/Arrow_Right_Down_001.svg/240px-Arrow_Blue_Right_001.svg.png"
    )
    val StepInstructionArrival = NavigationDirection.Progress(
        "היעד",
        "https://upload.wikimedia.org/wikipedia/commons/thumb/1/19/Arrow_Blue_Up_001.svg/240px-Arrow_Blue_Up_001.svg.png"
    )

    /**
     * The argument values never reach the URL, so only their count matters: listOfUrls(1, 2, 3)
     * gives three copies of the same audio URL.
     */
    private fun listOfUrls(vararg numbers: Int) = numbers.map {
        "https://upload.wikimedia.org/wikipedia/commons/2/2f/Steinway_-_pronounce.ogg"
    }

    /**
     * popup1 carries two audio entries and popupArrival three, while the left and right events
     * carry none.
     */
    val popup1 = InstructionEvent(listOfUrls(1, 2), "Popup 1")

    val popupLeft = InstructionEvent(emptyList(), "Popup Left")

    val popupRight = InstructionEvent(emptyList(), "Popup Right")

    val popupArrival = InstructionEvent(listOfUrls(1, 2, 3), "Popup Arrival")

    /**
     * These positions lie beside the route points. For example, location_parkingPoint (32.78862,
     * 35.02985) is within 0.00002 degrees of route point 32.788611, 35.029867, just before the
     * on-foot step.
     */
    val location_afterFirstTurn = SignalLocation(32.78895, 35.03093)
    val location_justAfterFirstTurn = SignalLocation(32.78893, 35.03094)
    val location_afterFirstEdge = SignalLocation(32.78880, 35.03062)
    val location_parkingPoint = SignalLocation(32.78862, 35.02985)

    /**
     * Built once with null origin and destination, and shared by Data for every deceased location.
     */
    val exampleRoute = routeWithParkingAndBuilding()

    /**
     * Edges stay Drive through the building and parking steps. edgeType turns to Walk only for the
     * last point, after the on-foot step. Each call returns a new Route carrying the given origin
     * and destination.
     */
    fun routeWithParkingAndBuilding(
        origin: PlaceReference? = null,
        destination: PlaceReference? = null,
    ): Route = RouteBuilder2.build {
        this.origin = origin
        this.destination = destination
        edgeType = Drive
        point(32.788709, 35.030345)
        startStep(Progress("turn left 1"))
        point(32.788917, 35.030927)
        startStep(Progress("turn left 2"))
        point(32.789456, 35.030745)
        startStep(Progress("enter the building"))
        point(32.789434, 35.030660)
        startStep(BuildingDirection(title = "Go within the building according to route", buildingId = BuildingId(1234)))
        point(32.789261, 35.029974)
        point(32.789143, 35.029529)
        startStep(Progress("turn left 3"))
        point(32.789085, 35.029400)
        startStep(Progress(text = "park the car"))
        point(32.789006, 35.029384)
        point(32.788820, 35.029611)
        startStep(ParkingDirection())
        point(32.788814, 35.029625)
        point(32.788611, 35.029867)
        startStep(Progress("Go on foot to the destination."))
        edgeType = Walk
        point(32.788670, 35.030258)
    }

    /**
     * Uses the same coordinates as routeWithParkingAndBuilding but Walk throughout. The building
     * and parking steps become plain Progress steps ("continue 1", "continue 2") or are dropped.
     */
    fun routeWalk(
        origin: PlaceReference? = null,
        destination: PlaceReference? = null,
    ): Route = RouteBuilder2.build {
        this.origin = origin
        this.destination = destination
        edgeType = Walk
        point(32.788709, 35.030345)
        startStep(Progress("turn left 1"))
        point(32.788917, 35.030927)
        startStep(Progress("turn left 2"))
        point(32.789456, 35.030745)
        startStep(Progress("continue 1"))
        point(32.789434, 35.030660)
        point(32.789261, 35.029974)
        point(32.789143, 35.029529)
        startStep(Progress("turn left 3"))
        point(32.789085, 35.029400)
        startStep(Progress(text = "continue 2"))
        point(32.789006, 35.029384)
        point(32.788820, 35.029611)
        point(32.788814, 35.029625)
        point(32.788611, 35.029867)
        startStep(Progress("Go on foot to the destination."))
        point(32.788670, 35.030258)
    }
}
