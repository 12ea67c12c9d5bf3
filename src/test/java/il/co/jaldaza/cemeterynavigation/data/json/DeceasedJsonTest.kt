/*
 * Reads deceased records from the JSON shape that search results use, and round-trips a stored
 * full record through deceasedSchema. searchResult builds a single JSON object with the gender
 * letter, the cemetery object and an optional location fragment spliced in as raw text, so each
 * test varies only the part it probes. A non-empty location fragment must end with a comma,
 * because the hevraKadisha member follows it directly.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.CemeteryId
import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Gender
import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.cemeterynavigation.data.HevraKadishaId
import il.co.jaldaza.cemeterynavigation.data.MultiDate
import il.co.jaldaza.cemeterynavigation.data.asFullDeceased
import il.co.jaldaza.cemeterynavigation.data.asFullDeceasedOrNull
import il.co.jaldaza.cemeterynavigation.data.deceased
import il.co.jaldaza.docserial.json.KotlinxParsingException
import il.co.jaldaza.docserial.json.parseJson
import il.co.jaldaza.docserial.json.scope
import il.co.jaldaza.kmp.time.LocalDate
import il.co.jaldaza.navigation.data.AppURL
import il.co.jaldaza.navigation.data.MapId
import il.co.jaldaza.navigation.data.NavLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DeceasedJsonTest {

    /**
     * Every test passes an empty location fragment, which leaves the parsed record without a
     * location.
     */
    private fun searchResult(gender: String, cemetery: String, location: String) = parseJson(
        """{"guid": "g-7", "cemetery": $cemetery, "firstName": "Sara", "lastName": "Levi",
           "gender": "$gender", "fatherName": "", "isFuneral": false, "mapId": 3,
           "locationInCemetery": [{"key": "row", "value": "4"}],
           "deceasedDate": {"gre": "02/03/1990", "hebText": "ה' באדר"}, $location
           "hevraKadisha": {"id": 5, "name": "Kadisha", "logo": ""}}"""
    ).scope

    @Test
    fun searchResultIsReadWithItsOptionalParts() {
        val deceased = searchResult("?", """{"id": 12, "name": "Haifa"}""", "").asShortenedDeceased()

        assertEquals(DeceasedId("g-7"), deceased.id)
        assertEquals(CemeteryId(12), deceased.cemeteryId)
        assertNull(deceased.gender) // an unknown letter is dropped, not fatal
        assertNull(deceased.fatherName) // empty means absent
        assertEquals(listOf("row" to "4"), deceased.locationInCemetery)
        // The gre text is read day first and month second.
        assertEquals(LocalDate.of(1990, 3, 2), deceased.deceasedDate!!.gre)
        // viewDate puts the Hebrew text first, then a comma and a space, then the Gregorian text
        // exactly as it was received.
        assertEquals("ה' באדר, 02/03/1990", deceased.viewDate)
        // An empty logo string reads as no logo, just as an empty fatherName reads as no father
        // name.
        assertNull(deceased.hevraKadisha!!.logo)
        assertNull(deceased.asFullDeceasedOrNull()) // no location: not a full Deceased
    }

    @Test
    fun malformedCemeteryFailsWithItsPath() {
        val error = assertThrows(KotlinxParsingException::class.java) {
            // The cemetery id is a string where a number is expected; the thrown message must
            // begin with the JSON path of the cemetery member.
            searchResult("ז", """{"id": "twelve", "name": "Haifa"}""", "").asShortenedDeceased()
        }
        assertTrue(error.message, error.message!!.startsWith("Parsing failed on ./cemetery."))
    }

    @Test
    fun storedDeceasedReadsBackTheSame() {
        val stored = deceased(
            id = DeceasedId("g-9"), cemeteryId = CemeteryId(2), cemeteryName = "Haifa",
            hevraKadisha = HevraKadisha(HevraKadishaId(5), "Kadisha", AppURL("https://x/logo.png")),
            locationInCemetery = listOf("block" to "B"), firstName = "Dan", lastName = "Cohen",
            gender = Gender.Female, burialDate = MultiDate(LocalDate.of(2001, 12, 31), LocalDate.of(2002, 1, 1)),
            location = NavLocation(32.5, 35.25), imageUrl = AppURL("https://x/img.jpg"),
            mapId = MapId(3), extCatId = null, hasLocation = true,
        ).asFullDeceased()

        // The record is written to a JSON tree, printed to text and parsed back from that text, so
        // the text form is covered as well as the tree.
        val json = deceasedSchema.toJson(stored)
        val read = deceasedSchema.parseJson(parseJson(json.toString()).scope)

        // Comparing the re-encoded JSON checks every field the schema writes; the field checks
        // below pin the values most easily lost.
        assertEquals(json, deceasedSchema.toJson(read))
        assertEquals(stored.id, read.id)
        assertEquals("Haifa", read.cemeteryName)
        assertEquals(Gender.Female, read.gender)
        assertNull(read.fatherName)
        // The burial MultiDate keeps its second date as heb, separate from gre.
        assertEquals(LocalDate.of(2002, 1, 1), read.burialDate!!.heb)
        assertEquals(NavLocation(32.5, 35.25), read.location)
        assertEquals("Kadisha", read.hevraKadisha!!.name)
    }
}
