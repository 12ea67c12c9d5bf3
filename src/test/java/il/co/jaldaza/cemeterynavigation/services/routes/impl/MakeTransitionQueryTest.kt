/*
 * Checks how makeTransitionQuery turns a destination query and an optional origin into a
 * transition query. A destination other than a gate becomes an Enter, while a gate becomes an Exit
 * from the origin; a gate with no origin throws. The map and travel mode pass through unchanged.
 */
package il.co.jaldaza.cemeterynavigation.services.routes.impl

import il.co.jaldaza.navigation.data.DestinationQuery
import il.co.jaldaza.navigation.data.GateRef
import il.co.jaldaza.navigation.data.IdPlaceReference
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.NavigationTransition
import il.co.jaldaza.navigation.data.TravelMode
import il.co.jaldaza.navigation.data.toPlaceReference
import org.junit.Assert.assertEquals
import org.junit.Test

class MakeTransitionQueryTest {
    private val map = MapId(7)
    private val grave = IdPlaceReference("deceased", "5")
    private val user = NavLocation(32.0, 35.0).toPlaceReference("MyLocation", null)

    @Test
    fun withoutAnOriginTheRouteEntersTheMapToTheDestination() {
        val query = makeTransitionQuery(DestinationQuery(map, TravelMode.Drive, grave), null)
        assertEquals(map, query.mapId)
        assertEquals(TravelMode.Drive, query.travelMode)
        assertEquals(NavigationTransition.Enter(grave), query.transition)
    }

    @Test
    fun aGateDestinationLeavesTheMapFromTheOrigin() {
        val query = makeTransitionQuery(DestinationQuery(map, TravelMode.Walk, GateRef(map)), user)
        assertEquals(NavigationTransition.Exit(user), query.transition)
    }

    @Test(expected = RuntimeException::class)
    fun aGateCannotBeReachedFromAnUnknownOrigin() {
        // Any RuntimeException, subclasses included, satisfies the expected clause.
        makeTransitionQuery(DestinationQuery(map, TravelMode.Walk, GateRef(map)), null)
    }
}
