/*
 * Tests that shapeRoute turns a route into map shapes, using a fake factory that records each
 * shape's options in draw order and returns inert handles. Edge i runs from points[i] to points[i
 * + 1]. Consecutive edges with the same type and floor are drawn as one polyline, then markers are
 * drawn where the floor changes, then the parking marker.
 */
package il.co.jaldaza.gravezShapes

import il.co.jaldaza.geo.GeoLocation
import il.co.jaldaza.map.ShapeFactoryOptions
import il.co.jaldaza.map.ShapeHandle
import il.co.jaldaza.map.ShapesFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class ShapingTest {

    /** Keeps what was drawn, in order. */
    private val drawn = mutableListOf<ShapeFactoryOptions<*>>()
    private val factory = object : ShapesFactory {
        override fun <Mutator> drawWithHandle(options: ShapeFactoryOptions<out Mutator>): ShapeHandle<Mutator> {
            drawn += options
            return object : ShapeHandle<Mutator> {
                @Suppress("UNCHECKED_CAST")
                override val mutator: Mutator get() = Unit as Mutator
                override fun remove() {}
                override fun setVisible(isVisible: Boolean) {}
            }
        }
    }

    /**
     * Five points 0.001 degrees of latitude apart along one meridian, so a fraction along the
     * first edge maps straight onto latitude.
     */
    private val points = (0..4).map { GeoLocation(32.0 + it * 0.001, 35.0) }

    // Drive off-floor, walk on floor 1 over two edges, then walk on floor 2; parked half way along
    // the first edge.
    private val route = ShapeRoute(
        listOf(
            ShapeRoute.EdgeProperties("Drive", null),
            ShapeRoute.EdgeProperties("Walk", 1),
            ShapeRoute.EdgeProperties("Walk", 1),
            ShapeRoute.EdgeProperties("Walk", 2),
        ),
        points,
        parkingPoint = 0.5,
    )

    @Test
    fun routeIsDrawnAsPathPerTypeAndFloorThenFloorMovesThenParking() {
        val selected = mutableListOf<Int?>()

        factory.shapeRoute(route) { selected += it }

        val lines = drawn.filterIsInstance<ShapeFactoryOptions.Polyline>()
        // The two floor-1 walk edges share one line over points 1 to 3; each line keeps the
        // boundary point with its neighbours, and walk edges take the WalkAccessible colour.
        assertEquals(
            listOf(
                Triple(points.subList(0, 2), null, RoutePathType.Drive.color),
                Triple(points.subList(1, 4), 1, RoutePathType.WalkAccessible.color),
                Triple(points.subList(3, 5), 2, RoutePathType.WalkAccessible.color),
            ),
            lines.map { Triple(it.locations, it.floor, it.color) }
        )
        assertEquals(listOf(false, true, true), lines.map { it.fragments })

        // drop(3) skips the three polylines, so the cast fails if any other shape is drawn before
        // the markers.
        val markers = drawn.drop(3).map { it as ShapeFactoryOptions.Marker }
        assertEquals(
            listOf(
                GravezCustomImages.pathEnter to null,
                GravezCustomImages.pathUp to 1,
                GravezCustomImages.pathDown to 2,
                GravezCustomImages.routeParking to null,
            ),
            markers.map { it.imageId to it.floor }
        )
        // The entry marker sits where the drive meets floor 1; both floor-move markers sit on the
        // point between floors 1 and 2, one drawn on each floor.
        assertEquals(listOf(points[1], points[3], points[3]), markers.take(3).map { it.location })
        val parking = markers[3].location
        // Parking at 0.5 of the first edge: 32.0 + 0.5 × 0.001 = 32.0005.
        assertEquals(32.0005, parking.lat, 1e-9)
        assertEquals(35.0, parking.lng, 1e-9)

        // Each floor-move marker selects the floor on its other side.
        markers.take(3).forEach { (it.clickValue as () -> Unit).invoke() }
        // Entering from the drive selects floor 1, the up marker on floor 1 selects 2, and the
        // down marker on floor 2 selects 1.
        assertEquals(listOf(1, 2, 1), selected)
    }
}
