/*
 * Parses a small OSM XML map of four nodes and three ways, and checks the resulting bounds, the
 * styled shapes, and rejection of a map without bounds. osm() puts the given bounds element, or
 * nothing, around the same nodes and ways, so both tests parse the same content.
 */
package il.co.jaldaza.mapdata.source

import il.co.jaldaza.map.shapes.MarkerShape
import il.co.jaldaza.map.shapes.PolygonShape
import il.co.jaldaza.map.shapes.PolylineShape
import il.co.jaldaza.map.shapes.TextShape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class OsmJaldazaMapDataTest {

    private fun osm(bounds: String) = """
        <?xml version="1.0" encoding="UTF-8"?>
        <osm version="0.6">
        $bounds
         <node id="1" lat="32.0" lon="34.0"/>
         <node id="2" lat="32.0" lon="34.2"/>
         <node id="3" lat="32.2" lon="34.2"/>
         <node id="4" lat="32.2" lon="34.0"/>
         <way id="10">
          <nd ref="1"/><nd ref="2"/><nd ref="3"/><nd ref="4"/>
          <tag k="building" v="yes"/>
          <tag k="name" v="Hall"/>
         </way>
         <way id="11">
          <nd ref="1"/><nd ref="3"/>
          <tag k="highway" v="secondary"/>
         </way>
         <way id="12">
          <nd ref="2"/><nd ref="4"/>
          <tag k="natural" v="tree_row"/>
         </way>
        </osm>
    """.trimIndent()

    private fun parse(text: String) = parseOsmMapData(text.byteInputStream())

    @Test
    fun waysBecomeStyledShapesWithinTheDeclaredBounds() {
        val data = parse(osm("""<bounds minlat="31.9" minlon="33.9" maxlat="32.3" maxlon="34.3"/>"""))

        // The left-top location is the north-west corner: maxlat 32.3 and minlon 33.9.
        data.settings.leftTopLocation.let {
            assertEquals(32.3, it.lat, 1e-9)
            assertEquals(33.9, it.lng, 1e-9)
        }
        // The POI marker, then per way: the building polygon with its name label, the highway.
        // The tree row has no style and is left out.
        val (marker, building, label, highway) = data.shapes
        assertEquals(4, data.shapes.size)
        assertEquals(MarkerShape::class, marker::class)
        building as PolygonShape
        assertEquals(listOf(32.0 to 34.0, 32.0 to 34.2, 32.2 to 34.2, 32.2 to 34.0), building.locations.map { it.lat to it.lng })
        // The polygon's click value is the way's id, 10.
        assertEquals(10L, building.clickValue)
        label as TextShape
        assertEquals("Hall", label.content)
        // The four corners average to lat 32.1 and lng 34.1, which here is also the middle of
        // their box.
        assertEquals(32.1, label.location.lat, 1e-9)
        assertEquals(34.1, label.location.lng, 1e-9)
        highway as PolylineShape
        assertEquals("secondary", highway.style.name)
        // Way 11 runs from node 1 to node 3, so from lat 32.0 to 32.2.
        assertEquals(listOf(32.0, 32.2), highway.locations.map { it.lat })
    }

    @Test
    fun mapWithoutBoundsIsRejected() {
        // assertThrows accepts any RuntimeException subclass, so the exact failure type is not
        // pinned down.
        assertThrows(RuntimeException::class.java) { parse(osm("")) }
    }
}
